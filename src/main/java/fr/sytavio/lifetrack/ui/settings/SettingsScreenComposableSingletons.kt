/*
 * Holds fixed composable lambdas for the settings screen. Each is stored once in an object
 * property, so every read returns the same instance. Most render one localized string through
 * stringResource, which resolves the resource at composition time, so the text follows the current
 * locale. The RowScope receivers fit Material 3 button content slots, and the no-argument ones fit
 * title, text or label slots.
 */
package fr.sytavio.lifetrack.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

object SettingsScreenComposableSingletons {
    // Placeholder content that renders nothing.
    val emptyValueContent: @Composable (onValueChange: (String) -> Unit) -> Unit = {
    }

    // Placeholder content that renders nothing.
    val emptyContent: @Composable () -> Unit = {
    }

    /**
     * Renders the same text as accountLogoutTextButton, but as a separate instance, so one label
     * can change without affecting the other.
     */
    val accountLogoutOutlinedButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_account_logout))
    }

    val accountLoginButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_account_login))
    }

    val accountLogoutTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_account_logout))
    }

    /**
     * Both this and cancelTextButtonInDialog read common_cancel, so editing that resource changes
     * both.
     */
    val cancelTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    val logoutConfirmTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.settings_account_logout_confirm_title))
    }

    val logoutConfirmBody: @Composable () -> Unit = {
        Text(stringResource(R.string.settings_account_logout_confirm_body))
    }

    val cancelTextButtonInDialog: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    val loginTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.settings_login_title))
    }

    val loginEmail: @Composable () -> Unit = {
        Text(stringResource(R.string.settings_login_email))
    }

    val loginPassword: @Composable () -> Unit = {
        Text(stringResource(R.string.settings_login_password))
    }

    val loginServer: @Composable () -> Unit = {
        Text(stringResource(R.string.settings_login_server))
    }

    /**
     * Unlike the other labels, this uses the theme's bodySmall style, which is read from
     * MaterialTheme at composition.
     */
    val loginServerHelp: @Composable () -> Unit = {
        Text(
            stringResource(R.string.settings_login_server_help),
            style = MaterialTheme.typography.bodySmall,
        )
    }

    val aboutOdblLink: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_about_odbl_link))
    }

    val aboutPrivacy: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.settings_about_privacy))
    }
}

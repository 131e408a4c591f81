package fr.sytavio.lifetrack.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R

/**
 * Stable RowScope content lambdas for [UpdateBanner]'s action rows.
 *
 * Created once and shared across every banner instance and every recomposition.
 */
object UpdateBannerComposables {
    /**
     * stringResource runs when the lambda is composed, not when this object is created, so the
     * shared label still follows locale or configuration changes.
     */
    val bannerDownloadLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.update_banner_download))
    }

    /**
     * Draws the same text as bannerDismissLabelUnknownSources, bannerDismissLabelReady and
     * bannerDismissLabelFailed. Changing the dismiss wording means editing that one string
     * resource, not these lambdas.
     */
    val bannerDismissLabelAvailable: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.update_banner_dismiss))
    }

    val bannerOpenFileLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.update_install_open_file))
    }

    val bannerOpenPageLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.update_install_open_page))
    }

    val bannerOpenSettingsLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.update_install_open_settings))
    }

    val bannerDismissLabelUnknownSources: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.update_banner_dismiss))
    }

    val bannerInstallLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.update_banner_install))
    }

    val bannerDismissLabelReady: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.update_banner_dismiss))
    }

    val bannerRetryLabel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.update_banner_retry))
    }

    val bannerDismissLabelFailed: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.update_banner_dismiss))
    }
}

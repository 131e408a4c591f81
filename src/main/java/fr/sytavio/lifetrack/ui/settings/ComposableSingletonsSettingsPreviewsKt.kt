/*
 * Holds four composable lambdas, each rendering SettingsScreen for one SettingsPreviewData state.
 * Each passes both action sets as NoOp so taps do nothing, the configured sync data, and a
 * full-size modifier painted in the theme's background colour.
 */
package fr.sytavio.lifetrack.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fr.sytavio.lifetrack.ui.main.MainActions

object ComposableSingletonsSettingsPreviewsKt {
    /**
     * Only this preview passes a sixth argument, SettingsPreviewData.targets(); the other three
     * leave it out.
     */
    internal var loggedInPreview: @Composable () -> Unit = {
        SettingsScreen(
            SettingsPreviewData.loggedIn(),
            SettingsActions.NoOp,
            SettingsPreviewData.configuredSync(),
            MainActions.NoOp,
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            SettingsPreviewData.targets(),
        )
    }

    /**
     * Uses the deviceKeyOnly state.
     */
    internal var deviceKeyOnlyPreview: @Composable () -> Unit = {
        SettingsScreen(
            SettingsPreviewData.deviceKeyOnly(),
            SettingsActions.NoOp,
            SettingsPreviewData.configuredSync(),
            MainActions.NoOp,
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        )
    }

    /**
     * Uses the loginDialog state.
     */
    internal var loginDialogPreview: @Composable () -> Unit = {
        SettingsScreen(
            SettingsPreviewData.loginDialog(),
            SettingsActions.NoOp,
            SettingsPreviewData.configuredSync(),
            MainActions.NoOp,
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        )
    }

    /**
     * Uses the sessionExpired state.
     */
    internal var sessionExpiredPreview: @Composable () -> Unit = {
        SettingsScreen(
            SettingsPreviewData.sessionExpired(),
            SettingsActions.NoOp,
            SettingsPreviewData.configuredSync(),
            MainActions.NoOp,
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        )
    }
}

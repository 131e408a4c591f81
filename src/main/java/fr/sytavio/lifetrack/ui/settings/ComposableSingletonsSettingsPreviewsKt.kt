package fr.sytavio.lifetrack.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fr.sytavio.lifetrack.ui.main.MainActions

/**
 * Preview content for SettingsScreen, one lambda per account state. Each uses configured sync
 * data, no-op actions and a full-screen themed background, so only the state argument differs.
 */
object ComposableSingletonsSettingsPreviewsKt {
    /**
     * Signed-in state, and the only variant that also passes targets.
     */
    internal var `lambda$895166488`: @Composable () -> Unit = {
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
     * Device-key-only state; the targets argument is left at its default.
     */
    internal var `lambda$346850840`: @Composable () -> Unit = {
        SettingsScreen(
            SettingsPreviewData.deviceKeyOnly(),
            SettingsActions.NoOp,
            SettingsPreviewData.configuredSync(),
            MainActions.NoOp,
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        )
    }

    /**
     * State with the login dialog showing.
     */
    internal var `lambda$_340136204`: @Composable () -> Unit = {
        SettingsScreen(
            SettingsPreviewData.loginDialog(),
            SettingsActions.NoOp,
            SettingsPreviewData.configuredSync(),
            MainActions.NoOp,
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        )
    }

    /**
     * State after the session has expired.
     */
    internal var `lambda$_1865906112`: @Composable () -> Unit = {
        SettingsScreen(
            SettingsPreviewData.sessionExpired(),
            SettingsActions.NoOp,
            SettingsPreviewData.configuredSync(),
            MainActions.NoOp,
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        )
    }
}

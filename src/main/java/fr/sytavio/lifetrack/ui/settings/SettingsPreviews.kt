/*
 * Renders the settings screen content under the app theme in four fixed states for the Compose
 * preview pane: signed in, signed out with a device key available, the login dialog open, and
 * signed out with a message. Each preview builds a SettingsUiState directly and hands it to
 * SettingsContent, so no view model is involved.
 */
package fr.sytavio.lifetrack.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.data.auth.AuthState
import fr.sytavio.lifetrack.data.auth.AuthUser
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

@Preview(name = "Logged-in", showBackground = true) @Composable
private fun SettingsLoggedInPreview() {
    LifeTrackTheme { SettingsContent(state = SettingsUiState(auth = AuthState.LoggedIn(AuthUser(1, "user@mail.example", "User", "user")))) }
}
@Preview(name = "Device-key only", showBackground = true) @Composable
private fun SettingsDeviceKeyOnlyPreview() {
    // With deviceKeyAvailable set, deviceKeyOnly is true while isLoggedIn stays false.
    LifeTrackTheme { SettingsContent(state = SettingsUiState(auth = AuthState.LoggedOut(deviceKeyAvailable = true))) }
}
@Preview(name = "Login dialog open", showBackground = true) @Composable
private fun SettingsLoginDialogPreview() {
    LifeTrackTheme {
        // The login dialog shows from LoginFormState.visible alone, whatever the auth state.
        SettingsContent(state = SettingsUiState(auth = AuthState.LoggedOut(deviceKeyAvailable = false), login = LoginFormState(visible = true, email = "user@mail.example")))
    }
}
@Preview(name = "Session expired", showBackground = true) @Composable
private fun SettingsSessionExpiredPreview() {
    // The message reaches the screen through loggedOutMessage.
    LifeTrackTheme { SettingsContent(state = SettingsUiState(auth = AuthState.LoggedOut(deviceKeyAvailable = false, message = "Your session expired — please sign in again."))) }
}

/*
 * Holds what the settings screen shows in one read-only value, and computes its account flags from
 * the single auth field on each read, so they cannot disagree with it.
 */
package fr.sytavio.lifetrack.ui.settings

import fr.sytavio.lifetrack.data.auth.AuthState
import fr.sytavio.lifetrack.data.auth.AuthUser
import fr.sytavio.lifetrack.ui.theme.ThemeMode

data class SettingsUiState(
    val auth: AuthState = AuthState.Unknown,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val login: LoginFormState = LoginFormState(),
    val versionName: String = "",
    val versionCode: Int = 0,
) {
    val user: AuthUser? get() = (auth as? AuthState.LoggedIn)?.user
    val isLoggedIn: Boolean get() = auth is AuthState.LoggedIn
    val accountUnknown: Boolean get() = auth is AuthState.Unknown
    /**
     * True only for LoggedOut with deviceKeyAvailable set; Unknown, Error and LoggedIn all give
     * false.
     */
    val deviceKeyOnly: Boolean get() = (auth as? AuthState.LoggedOut)?.deviceKeyAvailable == true
    val accountError: String? get() = (auth as? AuthState.Error)?.message
    val loggedOutMessage: String? get() = (auth as? AuthState.LoggedOut)?.message
}

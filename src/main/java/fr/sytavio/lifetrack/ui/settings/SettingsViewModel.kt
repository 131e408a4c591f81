package fr.sytavio.lifetrack.ui.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.auth.AuthRepository
import fr.sytavio.lifetrack.data.auth.LoginResult
import fr.sytavio.lifetrack.ui.setup.SetupProgressStore
import fr.sytavio.lifetrack.ui.theme.ThemeController
import fr.sytavio.lifetrack.ui.theme.ThemeMode
import fr.sytavio.lifetrack.ui.theme.ThemeModule
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the Settings screen: theme picking, the version display, and the sign-in
 * to the server.
 */
class SettingsViewModel(
    private val auth: AuthRepository,
    private val theme: ThemeController,
    versionName: String,
    versionCode: Int,
    private val onSignedOut: suspend () -> Unit = {},
) : ViewModel() {
    private val mutable = MutableStateFlow(
        SettingsUiState(versionName = versionName, versionCode = versionCode),
    )
    val state: StateFlow<SettingsUiState> = mutable.asStateFlow()

    init {
        // Restore any stored session on entry.
        viewModelScope.launch { auth.restore() }
        viewModelScope.launch {
            auth.state.collect { authState ->
                mutable.update { it.copy(authState = authState) }
            }
        }
        viewModelScope.launch {
            theme.mode.collect { mode -> mutable.update { it.copy(mode = mode) } }
        }
    }

    /** Restores the session again each time the screen is resumed. */
    fun onResume() {
        viewModelScope.launch { auth.restore() }
    }

    fun onSelectTheme(mode: ThemeMode) { theme.setMode(mode) }

    // Builds a fresh form that keeps only the email, so any previous password, error, server URL
    // and cleartext choice fall back to their defaults.
    fun onShowLogin() { updateLogin { LoginFormState(showLogin = true, email = it.email) } }
    // Dismissing keeps the email and server URL but always wipes the password.
    fun onDismissLogin() { updateLogin { it.copy(showLogin = false, password = "") } }
    fun onEmailChange(value: String) { updateLogin { it.copy(email = value.trim()) } }
    // The password is stored untrimmed, unlike the email and server URL.
    fun onPasswordChange(value: String) { updateLogin { it.copy(password = value) } }
    fun onLoginServerUrlChange(value: String) { updateLogin { it.copy(serverUrl = value.trim()) } }
    fun onAllowCleartextChange(value: Boolean) { updateLogin { it.copy(allowCleartext = value) } }
    fun onTogglePasswordVisibility() {
        updateLogin { it.copy(passwordVisible = !it.passwordVisible) }
    }

    fun onSubmitLogin() {
        val login = mutable.value.login
        if (!login.canSubmit) return
        // Marks the form as submitting before launching; the request uses the snapshot read above,
        // so later edits don't change it.
        updateLogin { it.copy(submitting = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = auth.logIn(
                serverUrl = login.serverUrl,
                email = login.email,
                password = login.password,
                allowCleartext = login.allowCleartext,
            )) {
                is LoginResult.Success -> updateLogin { LoginFormState() }
                is LoginResult.Failed -> updateLogin {
                    // On failure the entered fields stay so the user can retry, and submitting is
                    // cleared.
                    it.copy(submitting = false, errorMessage = result.message)
                }
            }
        }
    }

    fun onLogOut() {
        viewModelScope.launch {
            // The sign-out hook runs only after logOut returns.
            auth.logOut()
            onSignedOut()
        }
    }

    // Goes through update so login edits don't overwrite concurrent auth or theme changes.
    private fun updateLogin(transform: (LoginFormState) -> LoginFormState) {
        mutable.update { it.copy(login = transform(it.login)) }
    }

    companion object {
        /** Manual wiring of the repository, theme controller and sign-out hook. */
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Uses the application context so the ViewModel never holds on to an Activity.
                val applicationContext = context.applicationContext
                SettingsViewModel(
                    auth = DataModule.authRepository(applicationContext),
                    theme = ThemeModule.themeController(applicationContext),
                    versionName = "0.35.0",
                    versionCode = 35,
                    // Clears the saved setup progress on sign-out.
                    onSignedOut = { SetupProgressStore(applicationContext).clear() },
                )
            }
        }
    }
}

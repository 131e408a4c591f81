package fr.sytavio.lifetrack.ui.login

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.auth.AuthRepository
import fr.sytavio.lifetrack.data.auth.LoginResult
import fr.sytavio.lifetrack.ui.settings.LoginFormState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State holder for the login screen: every form field, plus the submit
 * lifecycle (in-flight flag, last error).
 */
class LoginViewModel(
    private val auth: AuthRepository,
) : ViewModel() {

    private val mutable = MutableStateFlow(LoginFormState(true, serverUrl = "https://sync.example"))
    val form: StateFlow<LoginFormState> = mutable.asStateFlow()

    /**
     * The email is trimmed on every keystroke, and editing either credential clears the last
     * error.
     */
    fun onEmailChange(value: String) = update { it.copy(email = value.trim(), errorMessage = null) }
    /**
     * The password is not trimmed, so leading or trailing spaces are kept.
     */
    fun onPasswordChange(value: String) = update { it.copy(password = value, errorMessage = null) }
    /**
     * A URL edit keeps any existing error message.
     */
    fun onServerUrlChange(value: String) = update { it.copy(serverUrl = value.trim()) }
    fun onToggleServerField() = update { it.copy(serverFieldVisible = !it.serverFieldVisible) }
    fun onAllowCleartextChange(value: Boolean) = update { it.copy(allowCleartext = value) }
    fun onTogglePasswordVisibility() = update { it.copy(passwordVisible = !it.passwordVisible) }

    /**
     * `onSuccess` runs after a successful logIn.
     */
    fun onSubmit(onSuccess: () -> Unit) {
        // This snapshot is what gets sent, even if fields change while the request runs.
        val current = mutable.value
        if (!current.canSubmit) return

        // The in-flight flag is set before launching, so the UI reflects it at once.
        update { it.copy(isSubmitting = true, errorMessage = null) }
        viewModelScope.launch {
            when (val outcome = auth.logIn(
                serverUrl = current.serverUrl,
                username = current.email,
                password = current.password,
                allowCleartext = current.allowCleartext,
            )) {
                is LoginResult.Success -> {
                    // Reset the form, keeping only the server URL.
                    update { LoginFormState(serverUrl = current.serverUrl) }
                    // The form is reset first, so the callback sees the cleared state.
                    onSuccess()
                }
                is LoginResult.Failed -> update {
                    // On failure the typed fields stay, so the user can retry.
                    it.copy(isSubmitting = false, errorMessage = outcome.message)
                }
            }
        }
    }

    /**
     * MutableStateFlow.update may rerun the transform on contention, so transforms must be pure.
     */
    private fun update(transform: (LoginFormState) -> LoginFormState) {
        mutable.update { transform(it) }
    }

    companion object {
        /**
         * Manual factory wiring the repository from DataModule.
         */
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            // The application context keeps the repository from holding on to an Activity.
            initializer {
                LoginViewModel(
                    auth = DataModule.authRepository(context.applicationContext),
                )
            }
        }
    }
}

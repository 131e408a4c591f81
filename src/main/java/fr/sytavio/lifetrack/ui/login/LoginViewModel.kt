/*
 * Holds the login form as one immutable LoginFormState in a StateFlow and changes it only through
 * copy-based updates, one per user input. LoginRoute collects that flow with lifecycle awareness,
 * passes it to LoginScreen, and bundles the view model's handlers into a remembered LoginActions.
 * Submitting snapshots the form, marks it in flight and calls the auth repository in
 * viewModelScope. Success resets the form and runs the navigation callback; failure clears the
 * flag and stores the message.
 */
package fr.sytavio.lifetrack.ui.login

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.BuildConfig
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.auth.AuthRepository
import fr.sytavio.lifetrack.data.auth.LoginResult
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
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

    /**
     * The server URL starts at the build's default value; the other fields take LoginFormState's
     * defaults, apart from the first, which is passed positionally as true.
     */
    private val mutable = MutableStateFlow(LoginFormState(true, serverUrl = BuildConfig.DEFAULT_SERVER_URL))
    val form: StateFlow<LoginFormState> = mutable.asStateFlow()

    /**
     * Email edits are trimmed, but password edits on the next line are stored verbatim. Both clear
     * the last error, while the server and toggle handlers below leave it shown.
     */
    fun onEmailChange(value: String) = update { it.copy(email = value.trim(), error = null) }
    fun onPasswordChange(value: String) = update { it.copy(password = value, error = null) }
    fun onServerUrlChange(value: String) = update { it.copy(serverUrl = value.trim()) }
    fun onToggleServerField() = update { it.copy(serverFieldVisible = !it.serverFieldVisible) }
    fun onAllowCleartextChange(value: Boolean) = update { it.copy(allowCleartext = value) }
    fun onTogglePasswordVisibility() = update { it.copy(passwordVisible = !it.passwordVisible) }

    /**
     * `onSuccess` runs after a successful logIn.
     */
    fun onSubmit(onSuccess: () -> Unit) {
        // This snapshot is what gets sent, so edits made while the request runs don't change the
        // credentials used.
        val current = mutable.value
        if (!current.canSubmit) return

        // Example: after a failed attempt, error is set; resubmitting clears it at once and sets
        // submitting until the outcome arrives.
        update { it.copy(submitting = true, error = null) }
        viewModelScope.launch {
            when (val outcome = auth.logIn(
                serverUrl = current.serverUrl,
                email = current.email,
                password = current.password,
                allowCleartext = current.allowCleartext,
            )) {
                is LoginResult.Success -> {
                    // Reset the form, keeping only the server URL.
                    update { LoginFormState(serverUrl = current.serverUrl) }
                    // Runs after the reset, inside the viewModelScope coroutine; if the view model
                    // is cleared first, that coroutine is cancelled and this may never run.
                    onSuccess()
                }
                is LoginResult.Failed -> update {
                    // Fields stay as typed; only the in-flight flag and the message change.
                    it.copy(submitting = false, error = outcome.message)
                }
            }
        }
    }

    private fun update(transform: (LoginFormState) -> LoginFormState) {
        // MutableStateFlow.update retries the transform if another update lands concurrently, so
        // transforms must stay free of side effects.
        mutable.update { transform(it) }
    }

    companion object {
        /**
         * Manual factory wiring the repository from DataModule.
         */
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            // Runs only when no LoginViewModel exists yet for the owner; using the application
            // context keeps the repository from holding an Activity.
            initializer {
                LoginViewModel(
                    auth = DataModule.authRepository(context.applicationContext),
                )
            }
        }
    }
}

/**
 * Login entry point: builds the [LoginViewModel] from the application context and wires
 * its handlers into [LoginScreen]. A successful submit opens the journal.
 */
@Composable
fun LoginRoute(nav: LifeTrackNavigator, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on context, so the factory is rebuilt only if the context changes; viewModel() uses it
    // just on first creation and returns the stored instance afterwards.
    val factory = remember(context) { LoginViewModel.factory(context.applicationContext) }
    val model: LoginViewModel = viewModel(factory = factory)
    val form by model.form.collectAsStateWithLifecycle()
    // Remembered so recompositions pass the same LoginActions and lambdas; arguments are
    // positional, so their order must match LoginActions' constructor.
    val actions = remember(model, nav) {
        LoginActions(
            model::onEmailChange,
            model::onPasswordChange,
            model::onServerUrlChange,
            model::onToggleServerField,
            model::onAllowCleartextChange,
            model::onTogglePasswordVisibility,
            { model.onSubmit(nav::openJournalAfterLogin) },
        )
    }
    LoginScreen(form, actions, modifier)
}

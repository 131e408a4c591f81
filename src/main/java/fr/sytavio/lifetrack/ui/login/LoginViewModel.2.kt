package fr.sytavio.lifetrack.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

/**
 * Login entry point: builds the [LoginViewModel] from the application context and wires
 * its handlers into [LoginScreen]. A successful submit opens the journal.
 */
@Composable
fun LoginRoute(nav: LifeTrackNavigator, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on context so the factory is built once per context. The application context keeps the
    // ViewModel from holding an Activity it outlives.
    val factory = remember(context) { LoginViewModel.factory(context.applicationContext) }
    val model: LoginViewModel = viewModel(factory = factory)
    val form by model.form.collectAsStateWithLifecycle()
    // Remembered so recompositions reuse one LoginActions. Re-keyed on nav because the submit
    // lambda captures it.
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

package fr.sytavio.lifetrack.ui.training

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

@Composable
fun TrainingPlanEditorRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
    planId: Long = 0L,
) {
    val context = LocalContext.current
    // The key includes planId so each plan gets its own ViewModel; under the default key, opening
    // another plan would reuse the first one. The factory gets the application context so the
    // ViewModel never holds the Activity.
    val viewModel =
        viewModel<TrainingPlanEditorViewModel>(
            key = "plan-editor-$planId",
            factory = remember(planId, context) { TrainingPlanEditorViewModel.factory(context.applicationContext, planId) },
        )
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembering these references keeps the same function instances across recompositions, so the
    // screen receives unchanged callbacks until the ViewModel or navigator changes.
    val onNameChange = remember(viewModel) { viewModel::onNameChange }
    val onNotesChange = remember(viewModel) { viewModel::onNotesChange }
    val onStartsOnChange = remember(viewModel) { viewModel::onStartsOnChange }
    val onEndsOnChange = remember(viewModel) { viewModel::onEndsOnChange }
    val onPickerOpened = remember(viewModel) { viewModel::onPickerOpened }
    val onPickerDismissed = remember(viewModel) { viewModel::onPickerDismissed }
    val onSessionChange = remember(viewModel) { viewModel::onSessionChange }
    val onSupersedeChange = remember(viewModel) { viewModel::onSupersedeChange }
    val onSave = remember(viewModel) { viewModel::onSave }
    // Retry reruns the initial load.
    val load = remember(viewModel) { viewModel::load }
    val onNoticeShown = remember(viewModel) { viewModel::onNoticeShown }
    val openTrainingSessions = remember(nav) { nav::openTrainingSessions }
    val navigateUp = remember(nav) { { nav.navigateUp() } }

    TrainingPlanEditorScreen(
        state = state,
        modifier = modifier,
        onNameChange = onNameChange,
        onNotesChange = onNotesChange,
        onStartsOnChange = onStartsOnChange,
        onEndsOnChange = onEndsOnChange,
        onPickerOpened = onPickerOpened,
        onPickerDismissed = onPickerDismissed,
        onSessionChange = onSessionChange,
        onSupersedeChange = onSupersedeChange,
        onSave = onSave,
        onRetry = load,
        onNoticeShown = onNoticeShown,
        onOpenSessions = openTrainingSessions,
        onBack = navigateUp,
    )
}

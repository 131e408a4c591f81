/*
 * Connects the training sessions screen to its view model and navigator. It creates the view model
 * through a factory built from the application context and collects its state in a lifecycle-aware
 * way. It calls onResume on every resume, and it passes each screen callback to either a view
 * model method or a navigator call.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

@Composable
fun TrainingSessionsRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Keyed on context so the factory is rebuilt only when the context changes, and given the
    // application context rather than the screen's own.
    val factory = remember(context) {
        TrainingSessionsViewModel.factory(context.applicationContext)
    }
    val viewModel = viewModel<TrainingSessionsViewModel>(factory = factory)
    // State is collected only while the lifecycle is at least STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // The Unit key keeps recomposition from restarting the effect, so onResume runs once per
    // resume, including when returning from the editor.
    LifecycleResumeEffect(Unit) {
        viewModel.onResume()

        // The API requires this block, and nothing here needs undoing on pause.
        onPauseOrDispose {}
    }

    TrainingSessionsScreen(
        state = state,
        modifier = modifier,
        onAddSession = { nav.openTrainingSessionEditor() },
        onSessionSelected = { session -> nav.openTrainingSessionEditor(session.id) },
        onDeleteSession = viewModel::onSessionDeleteRequested,
        onCancelDeleteSession = viewModel::onSessionDeleteDismissed,
        onConfirmDeleteSession = viewModel::onSessionDeleteConfirmed,
        onEditExercise = viewModel::onExerciseEditorOpened,
        onDismissExerciseEditor = viewModel::onExerciseEditorDismissed,
        onExerciseFieldChange = viewModel::onExerciseFieldChange,
        onExerciseSportTypeToggle = viewModel::onSportTypeToggled,
        onSaveExercise = viewModel::onExerciseSave,
        onDeleteExercise = viewModel::onExerciseDeleteRequested,
        onCancelDeleteExercise = viewModel::onExerciseDeleteDismissed,
        onConfirmDeleteExercise = viewModel::onExerciseDeleteConfirmed,
        onRetry = viewModel::refresh,
        onMessageShown = viewModel::onNoticeShown,
    )
}

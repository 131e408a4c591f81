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
fun TrainingProgramRoute(
    navigator: LifeTrackNavigator,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Uses the application context because the ViewModel outlives the Activity.
    val factory = remember(context) {
        TrainingProgramViewModel.factory(context.applicationContext)
    }
    val viewModel = viewModel<TrainingProgramViewModel>(factory = factory)
    val uiState by viewModel.state.collectAsStateWithLifecycle()

    // Runs on every return to RESUMED, such as coming back from the plan editor, so the list is
    // reloaded. The Unit key keeps recomposition from restarting it. The pause block is empty
    // because there is nothing to undo.
    LifecycleResumeEffect(Unit) {
        viewModel.onResume()
        onPauseOrDispose {}
    }

    TrainingProgramScreen(
        uiState = uiState,
        modifier = modifier,
        onAddPlan = { navigator.openTrainingPlanEditor() },
        onOpenPlan = { plan -> navigator.openTrainingPlanEditor(plan.id) },
        onOpenSessions = navigator::openTrainingSessions,
        onOpenEquipment = navigator::openTrainingEquipment,
        onOpenHistory = navigator::openTrainingHistory,
        onDeletePlan = viewModel::onDeleteRequested,
        onDeletePlanDismissed = viewModel::onDeleteDismissed,
        onDeletePlanConfirmed = viewModel::onDeleteConfirmed,
        onRetry = viewModel::refresh,
        onNoticeShown = viewModel::onNoticeShown
    )
}

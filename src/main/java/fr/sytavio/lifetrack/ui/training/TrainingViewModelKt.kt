/*
 * Wires the training screens to TrainingViewModel and LifeTrackNavigator. Both routes get the view
 * model from the same factory, collect its state with lifecycle awareness and call onResume each
 * time the lifecycle resumes. The today route shows a compact card, and the detail route shows the
 * full screen. Both take a shared TrainingActions bundle that is remembered per view model and
 * navigator. withItem returns a copy of a day with one item replaced.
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
import fr.sytavio.lifetrack.data.training.TrainingDay
import fr.sytavio.lifetrack.data.training.TrainingItem
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

/**
 * Maps over every item and transforms each one whose id matches, so duplicate ids are all
 * transformed and an unknown id yields an equal copy; for items 1, 2, 3 and id 2, only the second
 * is replaced.
 */
internal fun TrainingDay.withItem(id: Long, transform: (TrainingItem) -> TrainingItem): TrainingDay = copy(items = items.map { item -> if (item.id == id) transform(item) else item })

/**
 * Route de la carte « Entraînement » du jour.
 *
 * Charge l'état via le même `TrainingViewModel` (factory explicite) que
 * [TrainingDetailRoute] et réutilise les mêmes actions (`rememberTrainingActions`).
 * Le bouton « voir les détails » ouvre le hub d'entraînement via
 * `nav.openTraining`.
 */
@Composable
internal fun TrainingTodayRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Keyed on context so the factory is rebuilt only when the context changes; it receives the
    // application context rather than the activity.
    val factory = remember(context) { TrainingViewModel.factory(context.applicationContext) }
    // viewModel returns the existing instance for the current owner, so the factory only matters
    // on first creation.
    val viewModel: TrainingViewModel = viewModel(factory = factory)
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The Unit key keeps one effect for the composable's life, so onResume fires on every
    // ON_RESUME; the API requires the pause block, which has nothing to undo here.
    LifecycleResumeEffect(Unit) {
        viewModel.onResume()
        onPauseOrDispose { }
    }
    val actions = rememberTrainingActions(viewModel, nav)
    // Le bouton « voir les détails » ouvre l'écran d'entraînement.
    val onOpenTraining = remember(nav) { nav::openTraining }
    TrainingTodayCard(state, actions, modifier, onOpenDetail = onOpenTraining)
}

@Composable
internal fun TrainingDetailRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val factory = remember(context) { TrainingViewModel.factory(context.applicationContext) }
    val viewModel: TrainingViewModel = viewModel(factory = factory)
    val state by viewModel.state.collectAsStateWithLifecycle()
    LifecycleResumeEffect(Unit) {
        viewModel.onResume()
        onPauseOrDispose { }
    }

    val actions = rememberTrainingActions(viewModel, nav)
    // Navigation callbacks go to nav, while day changes, rule toggling, edit and declare dialogs,
    // and guidance dismissal go straight to the view model.
    TrainingScreen(
        state = state,
        actions = actions,
        modifier = modifier,
        onOpenProgram = nav::openTrainingProgram,
        onOpenSessionHistory = nav::openTrainingSessions,
        onOpenFullHistory = nav::openTrainingHistory,
        onOpenPlanning = nav::openTrainingPlanning,
        onPreviousDay = viewModel::onPreviousDay,
        onNextDay = viewModel::onNextDay,
        onReturnToToday = viewModel::onReturnToToday,
        onToggleRule = viewModel::onToggleRule,
        onReplayMatching = viewModel::onReplayMatching,
        onEditCompletion = viewModel::onEditCompletion,
        onEditDismissed = viewModel::onEditDismissed,
        onEditChange = viewModel::onEditChange,
        onEditSave = viewModel::onEditSave,
        onDeclareSportTypes = viewModel::onDeclareSportTypes,
        onDeclareDismissed = viewModel::onDeclareDismissed,
        onDeclaredSportToggled = viewModel::onDeclaredSportToggled,
        onDeclareSave = viewModel::onDeclareSave,
        onGuidanceDismissed = viewModel::onGuidanceDismissed,
    )
}

@Composable
private fun rememberTrainingActions(
    viewModel: TrainingViewModel,
    nav: LifeTrackNavigator,
): TrainingActions = remember(viewModel, nav) {
    TrainingActions(
        onToggle = viewModel::onToggle,
        onRetry = viewModel::refresh,
        onOpenProgram = nav::openTrainingProgram,
        onStartLive = nav::openTrainingLive,
        onDeclareSportTypes = viewModel::onDeclareSportTypes,
        onOpenGuidance = viewModel::onOpenGuidance,
    )
}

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
fun TrainingEquipmentRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The factory gets the application context so the view model never holds an activity, and is
    // remembered so recomposition does not build a new one.
    val factory = remember(context) { TrainingEquipmentViewModel.factory(context.applicationContext) }
    val viewModel: TrainingEquipmentViewModel = viewModel(factory = factory)
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Runs on every resume, not only the first, so the list is reloaded after returning from the
    // editor.
    LifecycleResumeEffect(Unit) {
        viewModel.onResume()
        // Nothing is undone on pause; the block is still required.
        onPauseOrDispose {}
    }

    TrainingEquipmentScreen(
        state = state,
        modifier = modifier,
        onAddEquipment = { nav.openTrainingEquipmentEditor() },
        onEditEquipment = { item -> nav.openTrainingEquipmentEditor(item.id) },
        onDeleteRequested = viewModel::onDeleteRequested,
        onDismissDelete = viewModel::onDeleteDismissed,
        onConfirmDelete = viewModel::onDeleteConfirmed,
        onRetry = viewModel::refresh,
        onMessageShown = viewModel::onNoticeShown,
    )
}

package fr.sytavio.lifetrack.ui.weight

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

@Composable
fun WeightRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The factory is rebuilt only when the context changes. It gets the application context so the
    // ViewModel, which outlives the screen, never holds an Activity.
    val factory = remember(context) { WeightViewModel.factory(context.applicationContext) }
    // With a fixed key, the store owner returns the same instance on recomposition, so the factory
    // runs only on first creation.
    val viewModel: WeightViewModel = viewModel(key = "weight", factory = factory)
    // Collection pauses while the lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()

    WeightScreen(
        state = state,
        actions = WeightActions(
            onRefresh = viewModel::refresh,
            onRecordToday = viewModel::onRecordToday,
            onEdit = viewModel::onEdit,
            onAskDelete = viewModel::onAskDelete,
            onCancelDelete = viewModel::onCancelDelete,
            onConfirmDelete = viewModel::onConfirmDelete,
            onDismissForm = viewModel::onDismissForm,
            onWeightChange = viewModel::onWeightChange,
            onBodyFatChange = viewModel::onBodyFatChange,
            onNoteChange = viewModel::onNoteChange,
            onDateChange = viewModel::onDateChange,
            onTimeChange = viewModel::onTimeChange,
            onSave = viewModel::onSave,
            onToggleDay = viewModel::onToggleDay,
            onPlanEnabled = viewModel::onPlanEnabled,
            onDetails = nav::openMeasurements,
        ),
        modifier = modifier,
    )
}

package fr.sytavio.lifetrack.ui.measurements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

@Composable
fun MeasurementsRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The factory is rebuilt only when the context changes. The application context is passed
    // because the ViewModel can outlive the Activity across configuration changes.
    val factory = remember(context) {
        MeasurementsViewModel.factory(context.applicationContext)
    }
    // The same key in the same store owner returns the existing instance, so the factory is only
    // used the first time.
    val model: MeasurementsViewModel = viewModel(key = "measurements", factory = factory)
    // Collection pauses while the lifecycle is below STARTED.
    val state by model.state.collectAsStateWithLifecycle()
    MeasurementsScreen(
        state = state,
        actions = MeasurementsActions(
            onRefresh = model::refresh,
            onPeriodSelected = model::onPeriodSelected,
            onChartSiteSelected = model::onChartSiteSelected,
            onAddClick = model::onAdd,
            onEditClick = model::onEdit,
            onDeleteClick = model::onAskDelete,
            onCancelDelete = model::onCancelDelete,
            onConfirmDelete = model::onConfirmDelete,
            onCancelEdit = model::onDismissForm,
            onSiteChange = model::onSiteChange,
            onNoteChange = model::onNoteChange,
            onDateChange = model::onDateChange,
            onTimeChange = model::onTimeChange,
            onSave = model::onSave
        ),
        modifier = modifier
    )
}

package fr.sytavio.lifetrack.ui.training

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.data.training.ActivityDay
import fr.sytavio.lifetrack.data.training.ActivityStatus
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

@StringRes
fun ActivityDay.statusRes(): Int = status.labelRes()

// Ordre d'affichage des statuts d'activité.
val ActivityStatusOrder = listOf(
    ActivityStatus.DONE,
    ActivityStatus.PLANNED,
    ActivityStatus.DONE_UNPLANNED,
    ActivityStatus.REST,
)

@Composable
fun TrainingHistoryRoute(nav: LifeTrackNavigator, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on context so the factory is rebuilt only when the context changes. The application
    // context is passed because the ViewModel can outlive the activity.
    val factory = remember(context) { TrainingHistoryViewModel.factory(context.applicationContext) }
    val viewModel: TrainingHistoryViewModel = viewModel(factory = factory)
    // Collection pauses while the lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    TrainingHistoryScreen(
        state,
        modifier,
        viewModel::onPeriodSelected,
        viewModel::onExerciseSelected,
        viewModel::refresh,
    )
}

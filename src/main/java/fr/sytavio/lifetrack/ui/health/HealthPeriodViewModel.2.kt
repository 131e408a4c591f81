package fr.sytavio.lifetrack.ui.health

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

@Composable
fun SleepRoute(
        nav: LifeTrackNavigator,
        modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Remembered per context so recomposition does not rebuild the factory; the application
    // context keeps the ViewModel from holding on to the Activity.
    val factory =
            androidx.compose.runtime.remember(context) {
                HealthPeriodViewModel.factory(context.applicationContext, HealthPeriodKind.SLEEP)
            }
    // The key keeps this ViewModel apart from the heart-rate one when both routes share a
    // ViewModelStoreOwner.
    val vm: HealthPeriodViewModel =
            viewModel(key = "health-period-sleep", factory = factory)
    // Collection pauses while the lifecycle is below STARTED.
    val state by vm.state.collectAsStateWithLifecycle()
    SleepScreen(
            state = state,
            modifier = modifier,
            onPeriodSelected = vm::onPeriodSelected,
            onToggleData = vm::onToggleData,
            onRetry = vm::refresh,
    )
}

@Composable
fun HeartRateRoute(
        nav: LifeTrackNavigator,
        modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val factory =
            androidx.compose.runtime.remember(context) {
                HealthPeriodViewModel.factory(context.applicationContext, HealthPeriodKind.HEART_RATE)
            }
    // Must differ from the sleep key, or both routes would get the same instance.
    val vm: HealthPeriodViewModel =
            viewModel(key = "health-period-heart-rate", factory = factory)
    val state by vm.state.collectAsStateWithLifecycle()
    HeartRateScreen(
            state = state,
            modifier = modifier,
            onPeriodSelected = vm::onPeriodSelected,
            onToggleData = vm::onToggleData,
            onRetry = vm::refresh,
    )
}

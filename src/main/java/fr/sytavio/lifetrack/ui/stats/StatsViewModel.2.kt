package fr.sytavio.lifetrack.ui.stats

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

/** `true` pour un refus d'authentification ([SyncFailure.UNAUTHORIZED], [SyncFailure.FORBIDDEN] ou HTTP 401). */
private fun DataResult.Failure.isAuthProblem(): Boolean =
    failure == SyncFailure.UNAUTHORIZED ||
        failure == SyncFailure.FORBIDDEN ||
        httpStatus == 401

/**
 * Adaptateur Compose : relaie l'état du [StatsViewModel] et les intentions au [StatsScreen].
 * [nav] reçoit les navigations vers les réglages et vers le poids.
 */
@Composable
fun StatsRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Remembered per context and built from the application context, so the factory does not
    // capture the Activity and recomposition does not rebuild it.
    val factory = remember(context) { StatsViewModel.factory(context.applicationContext) }
    val viewModel: StatsViewModel = viewModel(factory = factory)
    // Collection pauses while the lifecycle is below STARTED, so no state updates reach the screen
    // in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on viewModel and nav so StatsActions keeps the same instance across recompositions and
    // is rebuilt only when either changes.
    val actions = remember(viewModel, nav) {
        StatsActions(
            onSelectPeriod = viewModel::onSelectPeriod,
            onToggleData = viewModel::onToggleData,
            onRefresh = viewModel::refresh,
            onOpenSettings = nav::openSettings,
            onOpenWeight = nav::openWeight,
        )
    }
    StatsScreen(state = state, actions = actions, modifier = modifier)
}

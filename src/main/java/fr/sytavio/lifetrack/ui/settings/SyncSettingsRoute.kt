/*
 * Two Compose routes that each obtain a MainViewModel built from the sync repository, health data
 * preferences and health local store, collect its state in a lifecycle-aware way, and call
 * onResume every time the screen resumes. The settings route turns ViewModel callbacks and
 * navigation into a MainActions bundle for SyncSettingsScreen. The log route renders only the
 * event list and the current time from the same state.
 */
package fr.sytavio.lifetrack.ui.settings

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.di.ServiceLocator
import fr.sytavio.lifetrack.sync.SyncModule
import fr.sytavio.lifetrack.ui.log.EventLogContent
import fr.sytavio.lifetrack.ui.main.MainActions
import fr.sytavio.lifetrack.ui.main.MainViewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import fr.sytavio.lifetrack.ui.privacy.PrivacyPolicyActivity

@Composable
fun SyncSettingsRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Keyed on context, so the repository lookup reruns only when the context changes. The
    // application context is passed so the repository does not depend on an activity instance.
    val repository = remember(context) {
        ServiceLocator.syncRepository(context.applicationContext)
    }
    // viewModel() uses the factory only when no MainViewModel exists yet for the current owner,
    // and remembering the factory avoids rebuilding it on each recomposition. Both routes use the
    // default key, so under one owner they would share an instance.
    val mainViewModel: MainViewModel = viewModel(
        factory = remember(repository, context) {
            MainViewModel.factory(
                repository = repository,
                healthDataPreferences = SyncModule.healthDataPreferences(context.applicationContext),
                healthLocalStore = SyncModule.healthLocalStore(context.applicationContext),
            )
        },
    )
    val uiState by mainViewModel.state.collectAsStateWithLifecycle()
    // The Unit key keeps recomposition from restarting the effect. onResume fires on every resume,
    // including the return from the privacy activity.
    LifecycleResumeEffect(Unit) {
        mainViewModel.onResume()
        // Nothing to release when the screen is paused.
        onPauseOrDispose { }
    }
    // Remembered so the callbacks keep a stable identity across recompositions.
    val actions = remember(mainViewModel, context, nav) {
        MainActions(
            onSyncNow = mainViewModel::onSyncNow,
            onClearQueue = mainViewModel::onClearQueue,
            onSchedulingChange = mainViewModel::onSchedulingChange,
            onOpenPrivacy = {
                context.startIntentSafely(Intent(context, PrivacyPolicyActivity::class.java))
            },
            onOpenLog = nav::openEventLog,
            onMessageShown = mainViewModel::onMessageShown,
        )
    }
    SyncSettingsScreen(
        state = uiState,
        actions = actions,
        modifier = modifier,
    )
}

@Composable
fun EventLogRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val repository = remember(context) {
        ServiceLocator.syncRepository(context.applicationContext)
    }
    val mainViewModel: MainViewModel = viewModel(
        factory = remember(repository, context) {
            MainViewModel.factory(
                repository = repository,
                healthDataPreferences = SyncModule.healthDataPreferences(context.applicationContext),
                healthLocalStore = SyncModule.healthLocalStore(context.applicationContext),
            )
        },
    )
    val uiState by mainViewModel.state.collectAsStateWithLifecycle()
    LifecycleResumeEffect(Unit) {
        mainViewModel.onResume()
        // Nothing to release when the screen is paused.
        onPauseOrDispose { }
    }
    // Only events and now are read here; the rest of the state is ignored.
    EventLogContent(
        events = uiState.events,
        now = uiState.now,
        modifier = modifier,
    )
}

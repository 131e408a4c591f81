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

// ─── Stateful route ──────────────────────────────────────────────────────────

/**
 * The stateful route for the live-session screen. Owns the [TrainingLiveViewModel] and the
 * lifecycle effect, then hands the collected state and a remembered callback bundle to the pure
 * [TrainingLiveScreen].
 */
@Composable
fun TrainingLiveRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The factory is rebuilt only when the context changes, and it receives the application
    // context because the view model can outlive the Activity.
    val vm: TrainingLiveViewModel = viewModel(
        factory = remember(context) { TrainingLiveViewModel.factory(context.applicationContext) },
    )

    val state by vm.state.collectAsStateWithLifecycle()

    // Notify the view model each time the screen resumes; nothing to undo on pause or dispose.
    LifecycleResumeEffect(Unit) {
        vm.onResume()
        onPauseOrDispose { }
    }

    // Keyed on vm, so the bundle keeps its identity across recompositions. Because of that,
    // onStart reads vm.state.value at click time; capturing the collected state here would freeze
    // the first value.
    val actions = remember(vm) {
        TrainingLiveActions(
            onRefresh = vm::refresh,
            // Plain start with the mode currently held in the state.
            onStart = { id -> vm.onStart(id, startMode = vm.state.value.startMode) },
            onOtherChoiceChosen = vm::onModeChosen,
            onSwitchMode = vm::onModeSwitched,
            onResumeOther = vm::onResumeOther,
            onReplaceOther = vm::onReplaceOther,
            onConflictDismissed = vm::onConflictDismissed,
            onFocusItem = vm::onFocusItem,
            onToggleGuidance = vm::onToggleGuidance,
            onEntryChange = vm::onEntryChange,
            onLoadStep = vm::onLoadStep,
            onSpeedStep = vm::onSpeedStep,
            onOtherSideToggled = vm::onOtherSideToggled,
            onExactRequested = vm::onExactRequested,
            onExactTyped = vm::onExactTyped,
            onExactDismissed = vm::onExactDismissed,
            onExactCommitted = vm::onExactCommitted,
            onPostSet = vm::onPostSet,
            onEditSet = vm::onEditSet,
            onEditDismissed = vm::onEditDismissed,
            onEditSave = vm::onEditSave,
            onDeleteRequested = vm::onDeleteRequested,
            onDeleteDismissed = vm::onDeleteDismissed,
            onDeleteConfirmed = vm::onDeleteConfirmed,
            onFinishRequested = vm::onFinishRequested,
            onAbandonRequested = vm::onAbandonRequested,
            onClosingDismissed = vm::onClosingDismissed,
            onClosingConfirmed = vm::onClosingConfirmed,
            onReportDismissed = vm::onReportDismissed,
            onNoticeShown = vm::onNoticeShown,
        )
    }
    // Remembered so the screen receives the same function reference on every recomposition until
    // nav changes.
    val openSessions = remember(nav) { nav::openTrainingSessions }

    // openSessions is passed by position after named arguments, which Kotlin accepts only if every
    // argument sits in its declared position, so it binds to the fourth parameter.
    TrainingLiveScreen(
        state = state,
        actions = actions,
        modifier = modifier,
        openSessions,
    )
}

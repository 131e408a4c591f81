package fr.sytavio.lifetrack.ui.journal

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.data.layout.LayoutArrangement
import fr.sytavio.lifetrack.ui.layout.PhoneScreen
import fr.sytavio.lifetrack.ui.layout.rememberLayout
import fr.sytavio.lifetrack.ui.navigation.FoodsRoute
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import fr.sytavio.lifetrack.ui.setup.SetupNoticeRoute

/**
 * Navigation-aware entry point for the Journal tab. It acquires the
 * [JournalViewModel] and couples it to the [LifeTrackNavigator].
 *
 * Adding to a meal opens the Foods tab scoped to that meal via
 * [LifeTrackNavigator.openFoodsForMeal]; without a meal it opens the Foods tab via
 * [LifeTrackNavigator.openTab].
 *
 * While an entry is being edited, back dismisses the editing sheet via [BackHandler].
 */
@Composable
fun JournalRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val viewModel: JournalViewModel =
        viewModel(factory = remember(context) { JournalViewModel.factory(context.applicationContext) })
    // Collection pauses while the lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Reload whenever the screen resumes.
    LifecycleResumeEffect(Unit) {
        // This also runs on first composition when the screen is already resumed, not only on
        // returning from the background.
        viewModel.onResume()
        // LifecycleResumeEffect requires its block to end with onPauseOrDispose; it is empty
        // because nothing started on resume needs undoing on pause or disposal.
        onPauseOrDispose { }
    }

    // Back dismisses the open entry-editing sheet; otherwise back is left to the system.
    BackHandler(enabled = state.editing != null, onBack = viewModel::onEditDismiss)

    // Stable handler bundle.
    val actions = remember(viewModel, nav) {
        JournalActions(
            onPreviousDay = viewModel::onPreviousDay,
            onNextDay = viewModel::onNextDay,
            onReturnToToday = viewModel::onReturnToToday,
            onRefresh = viewModel::onRefresh,
            onRetry = viewModel::onRetry,
            onAddFood = { meal -> // null -> open the Foods tab without a meal
                if (meal == null) nav.openTab(FoodsRoute()) else nav.openFoodsForMeal(meal.wire, viewModel.state.value.date.toString())
            },
            onOpenEntry = viewModel::onOpenEntry,
            onDeleteEntry = viewModel::onDeleteEntry,
            onQuickLogFrequent = viewModel::onQuickLogFrequent,
            onToggleMeal = viewModel::onToggleMeal,
            onEditQuantityChange = viewModel::onEditQuantityChange,
            onEditQuantityTap = viewModel::onEditQuantityTap,
            onEditQuantityTyped = viewModel::onEditQuantityTyped,
            onEditQuantityCommit = viewModel::onEditQuantityCommit,
            onEditMealChange = viewModel::onEditMealChange,
            onEditPortionChange = viewModel::onEditPortionChange,
            onEditMacroTyped = viewModel::onEditMacroTyped,
            onEditSave = viewModel::onEditSave,
            onEditDismiss = viewModel::onEditDismiss,
            onUndo = viewModel::onUndo,
            onMessageShown = viewModel::onMessageShown,
            onMarkCheatDay = viewModel::onMarkCheatDay,
            onRemoveCheatDay = viewModel::onRemoveCheatDay,
        )
    }

    // Layout preferences: order + show/hide of the Journal content blocks.
    val layout by rememberLayout()
    // Recomputed only when the stored layout changes, not on every state update.
    val arrangement = remember(layout) {
        LayoutArrangement.visible(
            JournalBlockCatalogue.ALL.map { it.id },
            layout.phone(PhoneScreen.JOURNAL.id),
        )
    }

    JournalScreen(
        state = state,
        actions = actions,
        modifier = modifier,
        blockOrder = arrangement,
        setupCard = { SetupNoticeRoute(nav) },
    )
}

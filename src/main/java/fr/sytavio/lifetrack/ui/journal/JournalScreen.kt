package fr.sytavio.lifetrack.ui.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.layout.ScreenBlock
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * A thin orchestrator — it only lays the blocks out; every figure comes pre-formatted from
 * [JournalUiState]. It owns the shared scroller + pull-to-refresh, falling back to the
 * loading/error states, and surfacing the snackbar (with undo) and the in-place edit sheet.
 *
 * [setupCard] is the data-source onboarding prompt rendered with the blocks; it is a slot (not a
 * concrete dependency) so this stays a pure state-in/intent-out composable. The default renders
 * nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JournalScreen(
    state: JournalUiState,
    actions: JournalActions,
    modifier: Modifier = Modifier,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    animate: Boolean = true,
    blockOrder: List<String> = JournalBlockCatalogue.ALL.map { it.id },
    setupCard: @Composable () -> Unit = {},
) {
    JournalSnackbarEffect(state = state, actions = actions, snackbarHostState = snackbarHostState)
    val blocks = JournalBlocks(state, actions, animate)

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        PullToRefreshBox(
            isRefreshing = state.refreshing,
            onRefresh = actions.onRefresh,
            modifier = Modifier.fillMaxSize(),
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = LifeTrackSpacing.gutter,
                    top = LifeTrackSpacing.small,
                    end = LifeTrackSpacing.gutter,
                    bottom = LifeTrackSpacing.huge,
                ),
                verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
            ) {
                // The day bar is always present (even while loading) so the user pages to another
                // day, and the onboarding prompt sits below it on every render.
                item(key = "header") {
                    JournalDayHeader(
                        date = state.date,
                        today = state.today,
                        canGoForward = state.canGoForward,
                        onPrevious = actions.onPreviousDay,
                        onNext = actions.onNextDay,
                        onReturnToToday = actions.onReturnToToday,
                        staleLabel = state.staleLabel,
                    )
                }
                // The setup row is always emitted, even when the slot draws nothing.
                item(key = "setup") { setupCard() }

                when {
                    // Loading is checked before error, so a failure stays hidden while a load is
                    // in progress.
                    state.showsLoading -> item(key = "loading") { JournalLoadingPlaceholder() }
                    state.showsError -> item(key = "error") {
                        // A missing failure text is passed as an empty string.
                        ErrorState(
                            message = state.failure ?: "",
                            title = stringResource(R.string.journal_error_title),
                            onRetry = actions.onRetry,
                        )
                    }
                    else -> journalContent(blocks, blockOrder)
                }
            }
        }
        // The snackbar floats bottom-centre.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(LifeTrackSpacing.gutter),
        )
    }

    // The sheet sits outside the Box and exists only while an entry is being edited.
    state.editing?.let { editing ->
        // Stable handler.
        val deleteEntry = remember(actions, editing) { { actions.onDeleteEntry(editing.entry) } }
        JournalEntrySheet(
            edit = editing,
            onQuantityChange = actions.onEditQuantityChange,
            onQuantityTap = actions.onEditQuantityTap,
            onQuantityTyped = actions.onEditQuantityTyped,
            onQuantityCommit = actions.onEditQuantityCommit,
            onMealChange = actions.onEditMealChange,
            onPortionChange = actions.onEditPortionChange,
            onMacroTyped = actions.onEditMacroTyped,
            onSave = actions.onEditSave,
            onDelete = deleteEntry,
            onDismiss = actions.onEditDismiss,
        )
    }
}

// Emit in the saved arrangement's order, skipping unknown/removed ids.
private fun LazyListScope.journalContent(
    blocks: List<ScreenBlock>,
    order: List<String>,
) {
    // If two blocks share an id, the last one wins.
    val byId = blocks.associateBy { it.id }
    // Ids in the order become LazyColumn keys, so each must appear at most once. Blocks absent
    // from the order are never shown, and an empty order leaves only the header and setup rows.
    order.forEach { id ->
        byId[id]?.let { block -> item(key = id) { block.content() } }
    }
}

/**
 * Surfaces the pending one-shot confirmation as a snackbar and routes the result back: on undo it
 * calls [JournalActions.onUndo]; on a plain confirmation (or dismissal) it clears the pending mark.
 */
@Composable
private fun JournalSnackbarEffect(
    state: JournalUiState,
    actions: JournalActions,
    snackbarHostState: SnackbarHostState,
) {
    val message = state.message
    val body = message?.text()
    val undoLabel = stringResource(R.string.journal_undo)
    // Keyed on the message id, so the effect restarts only when a new message arrives;
    // recompositions with the same id never show it twice. A newer id cancels a snackbar still
    // showing, and neither callback runs for the cancelled one.
    LaunchedEffect(message?.id) {
        // A null message or a blank body shows nothing and leaves the pending mark uncleared.
        if (message == null || body.isNullOrBlank()) return@LaunchedEffect
        val result = snackbarHostState.showSnackbar(
            message = body,
            actionLabel = if (message.undoable) undoLabel else null,
            // A row without undo gets a dismiss action instead.
            withDismissAction = !message.undoable,
            duration = SnackbarDuration.Short,
        )
        // ActionPerformed can only come from the undo label, so any other result, including
        // dismissal or timeout, counts as seen.
        if (result == SnackbarResult.ActionPerformed) actions.onUndo() else actions.onMessageShown()
    }
}

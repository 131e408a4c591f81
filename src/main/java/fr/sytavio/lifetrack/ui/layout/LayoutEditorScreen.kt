/*
 * Renders a LayoutEditorUiState as one scrolling column: an optional notice, the visible blocks
 * with move and remove controls, the removed blocks with restore buttons, the tab rows (move
 * only), and three closing buttons. Every edit is passed straight to a LayoutEditorActions
 * callback, and the composable holds no layout state of its own, so a change shows only once the
 * caller supplies a new state. The one local flag, pendingClear, gates a confirm dialog so that
 * onClearAll runs only after confirmation. MovableRow and RestorableRow are card shells that share
 * RowTitle for their labels.
 */
package fr.sytavio.lifetrack.ui.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.common.ConfirmDialog
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * The interactive layout editor for one screen — reorder/remove its blocks, restore
 * removed ones, reset the screen, and (on the tab bar) reorder tabs.
 *
 * Reordering uses explicit **move up / move down** buttons. A reorder is immediate
 * ([LayoutEditorActions.onMoveBlock]); **"Undo all customization"** goes through a confirm dialog.
 */
@Composable
fun LayoutEditorScreen(state: LayoutEditorUiState, actions: LayoutEditorActions, modifier: Modifier = Modifier) {
    // Whether the clear-all confirmation dialog is showing.
    var pendingClear by remember { mutableStateOf(false) }

    // Scrolling is applied before both paddings, so the gutter and the extra bottom space belong
    // to the scrolled content rather than forming a fixed frame around it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(top = LifeTrackSpacing.small, bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
        horizontalAlignment = Alignment.Start,
    ) {
        // The notice card appears only when the state carries a non-null notice; otherwise nothing
        // takes its place.
        state.notice?.let { notice ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.large,
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                ),
            ) { Explanation(notice, Modifier.padding(LifeTrackSpacing.insideCard)) }
        }
        SectionHeader(stringResource(R.string.layout_screen_section), subtitle = stringResource(state.screen.titleRes))
        Explanation(R.string.layout_screen_hint)

        // With no visible blocks, a hint replaces the list, so no MovableRow is composed for this
        // section.
        if (state.visible.isEmpty()) {
            Explanation(R.string.layout_screen_empty)
        } else {
            // The move buttons are enabled by position: with three rows (lastIndex 2), row 0 can
            // only move down, row 1 both ways and row 2 only up, and a single row has both
            // disabled. Each callback sends the row id with a delta of -1 or +1, and remember
            // keyed on actions and row keeps the lambda the same across recompositions until
            // either key changes.
            state.visible.forEachIndexed { index, row ->
                MovableRow(
                    row = row,
                    canMoveUp = index > 0,
                    canMoveDown = index < state.visible.lastIndex,
                    onMoveUp = remember(actions, row) { { actions.onMoveBlock(row.id, -1) } },
                    onMoveDown = remember(actions, row) { { actions.onMoveBlock(row.id, +1) } },
                    onRemove = remember(actions, row) { { actions.onRemoveBlock(row.id) } },
                )
            }
        }

        // ─── Removed blocks, each restorable ────────────────────
        SectionHeader(stringResource(R.string.layout_removed_section))
        // An empty removed list shows a hint instead of rows; each restore lambda is keyed on
        // actions and row like the move callbacks above.
        if (state.removed.isEmpty()) {
            Explanation(R.string.layout_removed_empty)
        } else {
            state.removed.forEach { row ->
                RestorableRow(row = row, onRestore = remember(actions, row) { { actions.onRestoreBlock(row.id) } })
            }
        }

        // ─── Tab bar ───────────
        SectionHeader(stringResource(R.string.layout_tabs_section))
        Explanation(R.string.layout_tabs_hint)
        // Tab rows use the same position-based enabling but pass onRemove = null, so they get no
        // remove button. There is no empty-state text, so an empty tabs list leaves only the hint.
        state.tabs.forEachIndexed { index, row ->
            MovableRow(
                row = row,
                canMoveUp = index > 0,
                canMoveDown = index < state.tabs.lastIndex,
                onMoveUp = remember(actions, row) { { actions.onMoveTab(row.id, -1) } },
                onMoveDown = remember(actions, row) { { actions.onMoveTab(row.id, +1) } },
                onRemove = null,
            )
        }

        // onClearScreen is called directly on click, with no confirmation step, unlike the
        // clear-all button below.
        OutlinedButton(onClick = actions.onClearScreen, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.layout_clear_screen))
        }
        // This button only raises the flag; the dialog and the actual onClearAll call are handled
        // after the column.
        TextButton(onClick = { pendingClear = true }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.layout_clear_all))
        }
        Button(onClick = actions.onDone, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.layout_edit_done))
        }
    }

    if (pendingClear) {
        // The confirm lambda lowers pendingClear before calling onClearAll, so the dialog leaves
        // composition on the next pass. It is keyed on actions, while dismiss needs no key because
        // it only writes the same remembered state.
        val clearAll = remember(actions) { { pendingClear = false; actions.onClearAll() } }
        val dismiss = remember { { pendingClear = false } }
        ConfirmDialog(
            title = stringResource(R.string.layout_clear_all_title),
            body = stringResource(R.string.layout_clear_all_body),
            confirmLabel = stringResource(R.string.layout_clear_all_confirm),
            dismissLabel = stringResource(R.string.layout_cancel),
            onConfirm = clearAll,
            onDismiss = dismiss,
        )
    }
}

/** A visible (in-order) row: its title plus explicit move-up / move-down (and an optional remove) buttons. */
@Composable
private fun MovableRow(
    row: LayoutRow,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onRemove: (() -> Unit)?,
) {
    // Visible rows use surfaceContainer, one step above the surfaceContainerLow used for removed
    // rows, which is what sets them apart.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = LifeTrackSpacing.insideCard, end = LifeTrackSpacing.tight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all the width the buttons leave, pushing the icon buttons
            // to the end edge however long the title is.
            RowTitle(row = row, modifier = Modifier.weight(1f))
            // A disabled IconButton ignores clicks, so onMoveUp is not invoked for the first row,
            // and likewise onMoveDown for the last.
            IconButton(onClick = onMoveUp, enabled = canMoveUp) {
                Icon(Icons.Outlined.ArrowUpward, contentDescription = stringResource(R.string.layout_move_up))
            }
            IconButton(onClick = onMoveDown, enabled = canMoveDown) {
                Icon(Icons.Outlined.ArrowDownward, contentDescription = stringResource(R.string.layout_move_down))
            }
            // The remove button exists only when a callback was supplied; block rows pass one and
            // tab rows pass null.
            if (onRemove != null) {
                IconButton(onClick = onRemove) {
                    Icon(Icons.Outlined.VisibilityOff, contentDescription = stringResource(R.string.layout_remove))
                }
            }
        }
    }
}

/** A removed row: dimmed title with a single Restore button. */
@Composable
private fun RestorableRow(row: LayoutRow, onRestore: () -> Unit) {
    // The lower container colour and onSurfaceVariant content colour dim the whole card, title
    // included, since RowTitle's main text inherits the content colour.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = LifeTrackSpacing.insideCard, end = LifeTrackSpacing.tight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RowTitle(row = row, modifier = Modifier.weight(1f))
            TextButton(onClick = onRestore) { Text(stringResource(R.string.layout_restore)) }
        }
    }
}

/** The shared label for a layout row — its block/tab display name, with the raw id as a subtitle when
 *  the row has no title. */
@Composable
private fun RowTitle(row: LayoutRow, modifier: Modifier = Modifier) {
    // The vertical padding here, not the Card or Row, sets each row's height around its title.
    Column(modifier = modifier.padding(vertical = LifeTrackSpacing.medium)) {
        Text(
            text = row.titleRes?.let { stringResource(it) } ?: stringResource(R.string.layout_block_unknown),
            style = MaterialTheme.typography.titleSmall,
        )
        // The raw id is shown only for rows with no titleRes, under the generic fallback label, so
        // rows that would otherwise share the same fallback text can still be told apart.
        if (row.titleRes == null) {
            Text(
                text = row.id,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/*
 * Renders a catch-up list in which each food item can be marked as weighed cooked or raw, plus a
 * history of applied runs that can be undone. CookingCatchupScreen reads one CatchupUiState, picks
 * a loading, error, empty or list view, and then always shows a toggle for settled items and, when
 * there are any, the run cards. CandidateCard and RunCard only display their data and forward taps
 * to CatchupActions: onDecide gets the item id and a cooked flag, and onUndo gets the run id. A
 * card's two decision buttons are disabled while busyFoodItemId equals that card's foodItemId.
 */
package fr.sytavio.lifetrack.ui.catchup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.catchup.CatchupCandidate
import fr.sytavio.lifetrack.data.catchup.CatchupRun
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * Stateless screen: everything it shows comes from state, and every user action goes out through
 * actions.
 */
@Composable
fun CookingCatchupScreen(state: CatchupUiState, actions: CatchupActions, modifier: Modifier = Modifier) {
    // verticalScroll composes every card at once, not lazily. Padding applied after the scroll
    // modifier sits inside the scrolled content, so the bottom space is reached only at the end of
    // the list.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
    ) {
        // A refused decision or a failed or partial undo is shown above the list in every state.
        state.notice?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
        }
        when {
            // The order of the branches matters. Loading and error replace the list only while
            // there are no candidates, so a reload or a failure with three candidates already
            // present still shows those three cards.
            state.loading && state.candidates.isEmpty() -> LoadingState(Modifier.fillMaxWidth())
            state.error != null && state.candidates.isEmpty() -> ErrorState(
                message = state.error,
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.catchup_error_title),
                onRetry = actions.onRetry,
            )
            // Reached only when nothing is loading and there is no error, so an empty list means
            // there is truly nothing pending.
            state.candidates.isEmpty() -> EmptyState(
                title = stringResource(R.string.catchup_empty_title),
                modifier = Modifier.fillMaxWidth(),
                body = stringResource(R.string.catchup_empty_body),
            )
            else -> state.candidates.forEach { candidate ->
                CandidateCard(
                    candidate = candidate,
                    busy = state.busyFoodItemId == candidate.foodItemId,
                    actions = actions,
                )
            }
        }
        // Drawn after every branch, including the empty one, so settled items can still be
        // revealed when nothing pending remains; the label names the action that the next tap
        // performs.
        TextButton(
            onClick = actions.onToggleSettled,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                stringResource(
                    if (state.includeSettled) R.string.catchup_hide_settled
                    else R.string.catchup_show_settled,
                ),
            )
        }
        // The run history and its header are left out entirely when there are no runs.
        if (state.runs.isNotEmpty()) {
            SectionHeader(title = stringResource(R.string.catchup_runs_title))
            state.runs.forEach { run -> RunCard(run = run, actions = actions) }
        }
    }
}

/**
 * One card per pending food item; busy comes from the caller's comparison of ids.
 */
@Composable
private fun CandidateCard(candidate: CatchupCandidate, busy: Boolean, actions: CatchupActions) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            // Null parts are dropped before joining, so a candidate with name "Rice" and no brand
            // reads "Rice" with no trailing separator.
            Text(
                text = listOfNotNull(candidate.name, candidate.brand).joinToString(" · "),
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = stringResource(R.string.catchup_entries, candidate.entries),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The current calorie line appears only when a value is known.
            candidate.currentKcal?.let { kcal ->
                Text(
                    text = stringResource(
                        R.string.catchup_current,
                        LifeTrackFormat.integer(kcal),
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            candidate.cooking?.yieldLabel?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            ) {
                // Both buttons share the busy flag and weight(1f), so they split the row evenly
                // and lock together while a decision for this item is in flight.
                OutlinedButton(
                    onClick = { actions.onDecide(candidate.foodItemId, true) },
                    enabled = !busy,
                    modifier = Modifier.weight(1f),
                ) {
                    // When a cooked preview exists, the label carries its calories and the change
                    // they would bring. A preview with a null kcal is printed as 0, while
                    // deltaKcal is printed as given.
                    Text(
                        candidate.ifCooked?.let {
                            stringResource(
                                R.string.catchup_cooked_with_result,
                                LifeTrackFormat.integer(it.kcal ?: 0.0),
                                LifeTrackFormat.integer(it.deltaKcal),
                            )
                        } ?: stringResource(R.string.catchup_cooked),
                    )
                }
                OutlinedButton(
                    onClick = { actions.onDecide(candidate.foodItemId, false) },
                    enabled = !busy,
                    modifier = Modifier.weight(1f),
                ) { Text(stringResource(R.string.catchup_raw)) }
            }
            // The notice belonging to this candidate shows under its buttons, separate from the
            // screen-wide notice.
            candidate.notice?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/**
 * One card per applied run, offering a single undo action.
 */
@Composable
private fun RunCard(run: CatchupRun, actions: CatchupActions) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            // Falls back to a fixed label when the run carries no food name.
            Text(
                text = run.foodName ?: stringResource(R.string.catchup_run_unnamed),
                style = MaterialTheme.typography.titleSmall,
            )
            // weighedCooked chooses the wording, and entriesUpdated fills the count in either
            // string.
            Text(
                text = stringResource(
                    if (run.weighedCooked) R.string.catchup_run_cooked else R.string.catchup_run_raw,
                    run.entriesUpdated,
                ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Only the run id is passed; the card itself keeps no state about an undo.
            TextButton(onClick = { actions.onUndo(run.id) }) {
                Text(stringResource(R.string.catchup_undo))
            }
        }
    }
}

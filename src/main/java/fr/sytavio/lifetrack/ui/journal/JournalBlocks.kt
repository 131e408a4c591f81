/*
 * Builds the journal screen as a list of four ScreenBlock entries, each pairing a catalogue spec
 * with a composable lambda that reads the same JournalUiState and forwards user events to
 * JournalActions. The meals block stacks an optional empty state, a header, one card per meal
 * group and optional attributions. Logging controls appear only when state.canLog is true.
 */
package fr.sytavio.lifetrack.ui.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.layout.ScreenBlock
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * Costruisce i blocchi del diario nell'ordine: riepilogo, azioni rapide, pasti e attività.
 */
fun JournalBlocks(
    state: JournalUiState,
    actions: JournalActions,
    animate: Boolean,
): List<ScreenBlock> = listOf(
    ScreenBlock(spec = JournalBlockCatalogue.SUMMARY) {
        JournalSummaryCard(
            state = state,
            animate = animate,
            actions = actions,
        )
    },
    ScreenBlock(spec = JournalBlockCatalogue.QUICK) {
        // When logging is not allowed the block is still in the list but draws nothing; while
        // state.busy is true the quick actions are shown but disabled.
        if (state.canLog) {
            JournalQuickActions(
                frequents = state.frequents,
                enabled = !state.busy,
                onAddFood = { actions.onAddFood(null) },
                onQuickLog = actions.onQuickLogFrequent,
            )
        }
    },
    ScreenBlock(spec = JournalBlockCatalogue.MEALS) {
        JournalMealsBlock(state = state, actions = actions)
    },
    ScreenBlock(spec = JournalBlockCatalogue.ACTIVITY) {
        JournalActivityCard(
            dailySummary = state.day,
            workouts = state.workouts,
            isToday = state.isToday,
        )
    },
)

@Composable
private fun JournalMealsBlock(
    state: JournalUiState,
    actions: JournalActions,
) {
    // A null day yields no meal cards, and the header below then falls back to 0 entries and 0.0
    // kcal.
    val meals = state.day?.meals.orEmpty()
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards)) {
        // The empty state is drawn above the header, not instead of it, so the header and any
        // cards still follow.
        if (state.showsEmptyDay) {
            EmptyState(
                title = stringResource(R.string.journal_empty_title),
                modifier = Modifier.fillMaxWidth(),
                body = stringResource(R.string.journal_empty_description),
                action = if (state.canLog) {
                    { FilledTonalButton(onClick = { actions.onAddFood(null) }) { Text(stringResource(R.string.journal_empty_action)) } }
                } else {
                    // Without logging rights the empty state has no button.
                    null
                },
            )
        }
        // Intestazione della sezione con numero di voci e calorie totali del giorno.
        MealsSectionHeader(
            entryCount = state.day?.entryCount ?: 0,
            kcal = state.day?.totals?.kcal ?: 0.0,
        )
        // Each card's add button passes its own meal, while the empty-state and quick-action
        // buttons pass null.
        meals.forEach { group ->
            MealCard(
                group = group,
                canLog = state.canLog,
                expanded = !state.isCollapsed(group.meal),
                onToggle = { actions.onToggleMeal(group.meal) },
                onAddFood = { actions.onAddFood(group.meal) },
                onOpenEntry = actions.onOpenEntry,
                onDeleteEntry = actions.onDeleteEntry,
            )
        }
        // The attributions footer is skipped when the list is empty.
        if (state.visibleAttributions.isNotEmpty()) {
            JournalAttributions(texts = state.visibleAttributions)
        }
    }
}

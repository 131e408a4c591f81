/*
 * Draws the item at an index as a WeighInRow whose edit and delete callbacks pass that entry to
 * actions.
 */
package fr.sytavio.lifetrack.ui.weight

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import fr.sytavio.lifetrack.data.weight.WeighIn
import java.time.ZoneId

private class WeightScreenItemContent(
    private val items: List<*>,
    private val zone: ZoneId,
    private val actions: WeightActions,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // Each element of items must be a WeighIn, or this cast throws.
        val entry = items[i] as WeighIn
        WeighInRow(
            entry = entry,
            zone = zone,
            onEdit = { actions.onEdit(entry) },
            onDelete = { actions.onAskDelete(entry) },
        )
    }
}

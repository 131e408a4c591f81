package fr.sytavio.lifetrack.ui.layout

import fr.sytavio.lifetrack.data.layout.LayoutArrangement
import fr.sytavio.lifetrack.data.layout.LayoutPreferences
import fr.sytavio.lifetrack.ui.navigation.BottomNavItem

/**
 * Builds the editor state for one [PhoneScreen].
 *
 * Translates wire ids into display rows ([BottomNavItem], [PhoneScreen.titleOf]),
 * and uses [LayoutArrangement] for the visible-block arrangement.
 */
object LayoutEditorState {

    /** The flat (non-central) destinations. */
    val FLAT: List<BottomNavItem> = BottomNavItem.entries.filterNot { it.isCentralAction }

    fun of(screen: PhoneScreen, preferences: LayoutPreferences): LayoutEditorUiState {
        val layout = preferences.phone(screen.id)
        val rows = LayoutArrangement.visible(screen.blockIds, layout).map { row(screen, it) }
        // Removed rows come straight from the stored list in stored order, without going through
        // LayoutArrangement.
        val removedIds = layout.removed.map { row(screen, it) }
        // pending stays null when the preferences carry no pending layout.
        return LayoutEditorUiState(
            screen = screen,
            visible = rows,
            removed = removedIds,
            tabs = tabs(preferences),
            notice = preferences.pending?.message,
        )
    }

    /** Orders the tabs by the persisted order (see [LayoutArrangement]). */
    fun tabs(preferences: LayoutPreferences): List<LayoutRow> =
        LayoutArrangement.orderedTabs(FLAT.map { it.wire }, preferences.nav).mapNotNull { wire ->
            FLAT.firstOrNull { it.wire == wire }?.let { LayoutRow(it.wire, it.labelRes) }
        }

    /** The tab wire ids in the persisted order. */
    fun tabOrder(preferences: LayoutPreferences): List<String> =
        LayoutArrangement.orderedTabs(FLAT.map { it.wire }, preferences.nav)

    /** Swaps the tab [id] with the one [delta] steps away in [tabOrder]; unchanged when out of range. */
    fun movedTabs(preferences: LayoutPreferences, id: String, delta: Int): List<String> {
        val order = tabOrder(preferences)
        val from = order.indexOf(id)
        val to = from + delta
        // An unknown id makes indexOf return -1. A move past either end, such as index 0 with
        // delta -1, returns the order unchanged.
        if (from < 0 || to !in order.indices) {
            return order
        }
        return order.toMutableList().apply {
            // Both writes read from the untouched order, so the first assignment cannot overwrite
            // the value the second needs. E.g. [a, b, c] with b moved by +1 gives [a, c, b].
            this[from] = order[to]
            this[to] = order[from]
        }
    }

    private fun row(screen: PhoneScreen, id: String): LayoutRow =
        LayoutRow(id = id, titleRes = screen.titleOf(id))
}

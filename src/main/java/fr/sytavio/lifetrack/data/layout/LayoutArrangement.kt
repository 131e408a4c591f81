package fr.sytavio.lifetrack.data.layout

/**
 * Pure maths behind arranging. A screen's saved order may hide ids (the
 * removed list), and the catalogue may hold ids the saved order has never
 * seen — so the device's view and what it stores differ, and every mutation
 * goes down the same path: take what is on screen, change one thing, then
 * splice the saved order back around anything hidden.
 */
object LayoutArrangement {

    /** The cards to show, in stored order; a stored id the config no longer
     *  has is skipped, a config id not yet stored is appended. */
    fun visible(catalogue: List<String>, layout: ScreenLayout): List<String> {
        val known = catalogue.toSet()
        val removed = layout.removed.toSet()
        val stored = layout.order.distinct().filter { it in known && it !in removed }
        val unscheduled = catalogue.filter { it !in layout.order.toSet() && it !in removed }
        return stored + unscheduled
    }

    /** Stored order corrected against the config, hidden entries included. */
    fun stored(catalogue: List<String>, layout: ScreenLayout): List<String> {
        val current = layout.order.distinct()
        // Stale ids the catalogue no longer has are kept; only catalogue ids never stored are
        // appended.
        return current + catalogue.filter { it !in current.toSet() }
    }

    /** One step: `-1` swaps the card with its predecessor, `+1` with its
     *  successor; both ids must be on screen, otherwise nothing moves. */
    fun move(
        catalogue: List<String>,
        layout: ScreenLayout,
        id: String,
        delta: Int,
    ): ScreenLayout {
        val view = visible(catalogue, layout)
        val at = view.indexOf(id)
        val to = at + delta
        // An unknown or hidden id, or a step past either end, leaves the layout unchanged.
        if (at < 0 || to !in view.indices) return layout
        val swapped = view.toMutableList()
        swapped[at] = view[to]
        swapped[to] = view[at]
        // Example: stored [a, x, b, c] with x hidden gives view [a, b, c]; moving b by -1 gives
        // [b, a, c], which is stored as [b, x, a, c].
        return layout.copy(order = spliceHidden(stored(catalogue, layout), view, swapped))
    }

    fun remove(catalogue: List<String>, layout: ScreenLayout, id: String): ScreenLayout {
        if (id in layout.removed) return layout
        // The corrected order is saved with the removal, so the id keeps its slot for a later
        // restore.
        return ScreenLayout(stored(catalogue, layout), layout.removed + id)
    }

    fun restore(layout: ScreenLayout, id: String): ScreenLayout =
        if (id !in layout.removed) layout else layout.copy(removed = layout.removed - id)

    /**
     * Display tabs: declaration order, unless a saved nav order names a valid
     * subset — then declaration order is kept and those tabs are reordered
     * among themselves, so every other tab keeps its slot.
     */
    fun orderedTabs(declaration: List<String>, nav: List<String>): List<String> {
        val saved = nav.distinct().filter { it in declaration.toSet() }
        if (saved.isEmpty()) return declaration
        val visible = declaration.filter { it in saved.toSet() }
        // Example: declaration [a, b, c, d] with nav [c, a] gives [c, b, a, d].
        return spliceHidden(declaration, visible, saved)
    }

    /**
     * Writes [arranged] into [full] on the positions [old] occupies: the
     * arranged entries take those slots in their new order, every other entry
     * — hidden or unknown — keeps exactly its place.
     */
    private fun spliceHidden(full: List<String>, old: List<String>, arranged: List<String>): List<String> {
        val replaced = old.toSet()
        var index = 0
        return full.toMutableList().apply {
            for (i in full.indices) {
                // Slots past the arranged list's length keep their old entry.
                if (full[i] in replaced && index < arranged.size) this[i] = arranged[index++]
            }
        }
    }
}

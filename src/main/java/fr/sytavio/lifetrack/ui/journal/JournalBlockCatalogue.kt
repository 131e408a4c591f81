package fr.sytavio.lifetrack.ui.journal

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.layout.BlockSpec

/**
 * The blocks that make up the Journal screen.
 */
object JournalBlockCatalogue {
    val SUMMARY = BlockSpec("summary", R.string.layout_journal_summary)
    val QUICK = BlockSpec("quick", R.string.layout_journal_quick)
    val MEALS = BlockSpec("meals", R.string.layout_journal_meals)
    val ACTIVITY = BlockSpec("activity", R.string.layout_journal_activity)

    /** Every block above, once each, in the screen's default order. */
    val ALL: List<BlockSpec> = listOf(SUMMARY, QUICK, MEALS, ACTIVITY)
}

package fr.sytavio.lifetrack.ui.layout

import androidx.annotation.StringRes
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.activity.ActivityBlockCatalogue
import fr.sytavio.lifetrack.ui.journal.JournalBlockCatalogue

/**
 * One screen the phone's layout editor knows about. The editor offers the
 * descriptors the screen itself renders ([blocks]).
 */
enum class PhoneScreen(val id: String, @StringRes val titleRes: Int, val blocks: List<BlockSpec>) {
    /**
     * Ids must stay distinct across entries, since of() returns the first match.
     */
    JOURNAL(
        "journal",
        R.string.screen_journal_title,
        JournalBlockCatalogue.ALL,
    ),
    ACTIVITY(
        "activity",
        R.string.screen_activity_title,
        ActivityBlockCatalogue.ALL,
    ),
    ;

    /** The block ids in default order. */
    val blockIds: List<String> get() = blocks.map { it.id }

    /** The title resource of a known block, or null for a dynamic one. */
    fun titleOf(id: String): Int? = blocks.firstOrNull { it.id == id }?.titleRes

    companion object {
        /**
         * Matches the id exactly; a null or unknown id gives null rather than a default screen.
         */
        fun of(id: String?): PhoneScreen? = entries.firstOrNull { it.id == id }
    }
}

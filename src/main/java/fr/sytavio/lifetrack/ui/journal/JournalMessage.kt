package fr.sytavio.lifetrack.ui.journal

/**
 * One transient journal message.
 *
 * A message is either a text resource (optionally with a literal or resource format argument) or a
 * [literal] string, which takes precedence when it isn't blank.
 *
 * @param id  identifies the message.
 * @param undoable  whether the message offers an undo action.
 */
data class JournalMessage(
    val id: Long,
    val textRes: Int? = null,
    val literal: String? = null,
    val formatArg: String? = null,
    val formatArgRes: Int? = null,
    val undoable: Boolean = false,
)

package fr.sytavio.lifetrack.data.catchup

/** Outcome of undoing a catch-up run. */
data class CatchupUndo(
    val runId: Long,
    val entriesRestored: Int,
    val entriesChangedSince: Int,
    val changedEntryIds: List<Long>,
    /** Day total (kcal) after the undo, or `null` when it is not known. */
    val kcalAfter: Double?,
)

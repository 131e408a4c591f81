/*
 * Plain result holder, not marked @Serializable, carrying matched, updated and skipped entry
 * counts, with nullable runId and kcal values.
 */
package fr.sytavio.lifetrack.data.catchup

data class CatchupResult(
    val runId: Long?,
    val dryRun: Boolean,
    val foodItemId: Long,
    val weighedCooked: Boolean,
    val entriesMatched: Int,
    val entriesUpdated: Int,
    val entriesSkipped: Int,
    val kcalBefore: Double?,
    val kcalAfter: Double?,
)

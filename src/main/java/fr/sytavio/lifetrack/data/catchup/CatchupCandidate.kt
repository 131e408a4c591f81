package fr.sytavio.lifetrack.data.catchup

import fr.sytavio.lifetrack.sync.food.Cooking
import java.time.Instant

/**
 * Un aliment candidat à la conversion, avec ses projections cuite et crue.
 */
data class CatchupCandidate(
    val foodItemId: Long,
    val name: String,
    val brand: String?,
    val authorName: String?,
    val entries: Int,
    val firstEatenAt: Instant?,
    val lastEatenAt: Instant?,
    val currentKcal: Double?,
    val ifCooked: CatchupProjection?,
    val ifRaw: CatchupProjection?,
    val cooking: Cooking?,
    val notice: String?,
    val settled: Boolean,
) {
    /** Delta de la projection cuite, 0 en l'absence de projection. */
    val deltaKcal: Double get() = ifCooked?.deltaKcal ?: 0.0
}

/*
 * Decodes a catch-up result from snake_case JSON, where every field has a default so absent keys
 * still decode. The result is then turned into the domain CatchupResult through toResult, which
 * copies each field across.
 */
package fr.sytavio.lifetrack.data.catchup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CatchupResultDto(
    @SerialName("run_id") val runId: Long? = null,
    @SerialName("dry_run") val dryRun: Boolean = false,
    @SerialName("food_item_id") val foodItemId: Long? = null,
    @SerialName("weighed_cooked") val weighedCooked: Boolean = false,
    @SerialName("entries_matched") val entriesMatched: Int = 0,
    @SerialName("entries_updated") val entriesUpdated: Int = 0,
    @SerialName("entries_skipped") val entriesSkipped: Int = 0,
    @SerialName("kcal_before") val kcalBefore: Double? = null,
    @SerialName("kcal_after") val kcalAfter: Double? = null,
) {
    /**
     * A null foodItemId is replaced by fallbackId, so the result always has an id; for example, a
     * missing food_item_id with fallbackId 42 gives 42. The kcal values stay nullable.
     */
    fun toResult(fallbackId: Long) = CatchupResult(
        runId = runId,
        dryRun = dryRun,
        foodItemId = foodItemId ?: fallbackId,
        weighedCooked = weighedCooked,
        entriesMatched = entriesMatched,
        entriesUpdated = entriesUpdated,
        entriesSkipped = entriesSkipped,
        kcalBefore = kcalBefore,
        kcalAfter = kcalAfter,
    )
}

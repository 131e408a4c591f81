/*
 * Carries one catch-up candidate as it arrives over the wire, with a default on every field so
 * absent JSON keys still decode. toCandidate then turns it into the domain CatchupCandidate.
 */
package fr.sytavio.lifetrack.data.catchup

import fr.sytavio.lifetrack.sync.food.asCooking
import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** DTO wire d'un candidat de rattrapage. */
@Serializable
data class CatchupCandidateDto(
    @SerialName("food_item_id") val foodItemId: Long = 0L,
    val name: String = "",
    val brand: String? = null,
    @SerialName("author_name") val authorName: String? = null,
    val entries: Int = 0,
    @SerialName("first_eaten_at") val firstEatenAt: String? = null,
    @SerialName("last_eaten_at") val lastEatenAt: String? = null,
    @SerialName("current_kcal") val currentKcal: Double? = null,
    @SerialName("if_cooked") val ifCooked: CatchupProjectionDto? = null,
    @SerialName("if_raw") val ifRaw: CatchupProjectionDto? = null,
    val cooking: JsonElement? = null,
    val notice: String? = null,
    val settled: Boolean = false,
) {
    /**
     * The name is trimmed, and a blank one becomes "Sans nom". Brand, author and notice are
     * trimmed, and blank ones become null, so a brand of "  " ends up null. Both timestamps go
     * through parseInstantLenient. The projections and the raw cooking JSON are converted only
     * when present, and counts, kcal and settled pass through unchanged.
     */
    fun toCandidate(): CatchupCandidate = CatchupCandidate(
        foodItemId = foodItemId,
        name = name.trim().ifBlank { "Sans nom" },
        brand = brand?.trim()?.takeIf { it.isNotBlank() },
        authorName = authorName?.trim()?.takeIf { it.isNotBlank() },
        entries = entries,
        firstEatenAt = parseInstantLenient(firstEatenAt),
        lastEatenAt = parseInstantLenient(lastEatenAt),
        currentKcal = currentKcal,
        ifCooked = ifCooked?.toProjection(),
        ifRaw = ifRaw?.toProjection(),
        cooking = cooking?.asCooking(),
        notice = notice?.trim()?.takeIf { it.isNotBlank() },
        settled = settled,
    )
}

/*
 * Carries the rest timer as sent over the wire under snake_case keys and turns it into the domain
 * LiveRest.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.ranges.coerceAtLeast

/** Wire form of the rest timer, in seconds. */
@Serializable
data class LiveRestDto(
    @SerialName("last_set_id") val lastSetId: Long? = null,
    @SerialName("last_set_at") val lastSetAt: String? = null,
    @SerialName("since_s") val sinceS: Int? = null,
    @SerialName("since_text") val sinceText: String? = null,
    @SerialName("target_s") val targetS: Int? = null,
) {
    /**
     * An id or target of zero or less becomes null, and a negative elapsed time is raised to 0
     * (sinceS -3 gives 0). The timestamp goes through parseInstantLenient and the text through
     * clean.
     */
    fun toRest(): LiveRest = LiveRest(
        lastSetId = lastSetId?.takeIf { it > 0 },
        lastSetAt = parseInstantLenient(lastSetAt),
        sinceS = sinceS?.coerceAtLeast(0),
        sinceText = sinceText.clean(),
        targetS = targetS?.takeIf { it > 0 },
    )
}

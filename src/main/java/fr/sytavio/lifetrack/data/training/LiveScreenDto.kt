/*
 * Maps the serialized live-screen payload to a LiveScreen: it trims the zone and converts the
 * nested session and summary only when they are present.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import java.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class LiveScreenDto(
    val tz: String = "",
    val now: String? = null,
    val session: LiveSessionDto? = null,
    val filed: LiveSessionSummaryDto? = null,
) {
    fun toScreen(): LiveScreen = LiveScreen(
        tz = tz.trim(),
        now = parseInstantLenient(now) ?: Instant.EPOCH,
        session = session?.toSession(),
        filed = filed?.toSummary(),
    )
}

/*
 * Decodes a live-session close response, with defaults so missing JSON keys still decode, and
 * turns it into the domain report.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LiveCloseReportDto(
    val session: LiveSessionDto = LiveSessionDto(),
    val completions: List<LiveCompletionDto> = emptyList(),
    @SerialName("created_count") val createdCount: Int = 0,
    @SerialName("updated_count") val updatedCount: Int = 0,
    @SerialName("unlinked_sets") val unlinkedSets: Int = 0,
) {
    /**
     * Clamps each count at zero, so a created_count of -3 becomes 0. The session and each
     * completion go through their own converters, keeping their order.
     */
    fun toReport() = LiveCloseReport(
        session = session.toSession(),
        completions = completions.map { it.toCompletion() },
        createdCount = createdCount.coerceAtLeast(0),
        updatedCount = updatedCount.coerceAtLeast(0),
        unlinkedSets = unlinkedSets.coerceAtLeast(0),
    )
}

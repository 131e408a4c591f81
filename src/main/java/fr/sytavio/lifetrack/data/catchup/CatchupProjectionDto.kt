/*
 * Holds a serialized catch-up projection, maps snake_case keys onto camelCase fields with
 * defaults, and converts it field for field into the CatchupProjection model.
 */
package fr.sytavio.lifetrack.data.catchup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CatchupProjectionDto(
    val kcal: Double? = null,
    @SerialName("delta_kcal") val deltaKcal: Double = 0.0,
    @SerialName("entries_convertible") val entriesConvertible: Int = 0,
    @SerialName("entries_skipped") val entriesSkipped: Int = 0,
) {
    /**
     * A missing kcal stays null, while absent delta and counts become zero.
     */
    fun toProjection() = CatchupProjection(
        kcal = kcal,
        deltaKcal = deltaKcal,
        entriesConvertible = entriesConvertible,
        entriesSkipped = entriesSkipped,
    )
}

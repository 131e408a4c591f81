/*
 * Decodes a body-composition projection from JSON, mapping snake_case keys to camelCase
 * properties, then converts it to the CompositionProjection model via toProjection.
 */
package fr.sytavio.lifetrack.data.goal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON that omits any key still decodes; status then reads
 * "unavailable", points 0, and the date and mass fields null.
 */
@Serializable
data class CompositionProjectionDto(
    val status: String = "unavailable",
    val label: String = "",
    val date: String? = null,
    @SerialName("fat_mass_now_kg") val fatMassNowKg: Double? = null,
    @SerialName("lean_mass_now_kg") val leanMassNowKg: Double? = null,
    @SerialName("body_fat_pct_now") val bodyFatPctNow: Double? = null,
    @SerialName("target_fat_mass_kg") val targetFatMassKg: Double? = null,
    @SerialName("fat_change_kg") val fatChangeKg: Double? = null,
    @SerialName("lean_change_kg") val leanChangeKg: Double? = null,
    val points: Int = 0,
) {
    /**
     * Copies values unchanged except that label is trimmed and the raw date string goes through
     * parseDate.
     */
    fun toProjection() = CompositionProjection(
        status = status,
        label = label.trim(),
        date = date.parseDate(),
        fatMassNowKg = fatMassNowKg,
        leanMassNowKg = leanMassNowKg,
        bodyFatPctNow = bodyFatPctNow,
        targetFatMassKg = targetFatMassKg,
        fatChangeKg = fatChangeKg,
        leanChangeKg = leanChangeKg,
        points = points,
    )
}

/*
 * Turns a serialized body-measurement row into a BodyMeasurement, or drops it. The timestamp is
 * parsed first, then the ten site columns fill a map keyed by MeasurementSite, and only then is
 * the result built.
 */
package fr.sytavio.lifetrack.data.measurements

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire form of a body measurement row, with a nullable circumference per site.
 */
@Serializable
data class MeasurementDto(
    val id: Long = 0L,
    @SerialName("measured_at") val measuredAt: String? = null,
    @SerialName("neck_cm") val neckCm: Double? = null,
    @SerialName("chest_cm") val chestCm: Double? = null,
    @SerialName("waist_cm") val waistCm: Double? = null,
    @SerialName("hips_cm") val hipsCm: Double? = null,
    @SerialName("biceps_left_cm") val bicepsLeftCm: Double? = null,
    @SerialName("biceps_right_cm") val bicepsRightCm: Double? = null,
    @SerialName("thigh_left_cm") val thighLeftCm: Double? = null,
    @SerialName("thigh_right_cm") val thighRightCm: Double? = null,
    @SerialName("calf_left_cm") val calfLeftCm: Double? = null,
    @SerialName("calf_right_cm") val calfRightCm: Double? = null,
    val note: String? = null,
    val source: String = "",
) {
    /**
     * Null when the timestamp can't be parsed or no site carries a measurement.
     */
    fun toMeasurement(): BodyMeasurement? {
        // Runs before any site work, so a missing or unparseable measured_at drops the row even
        // when every circumference is filled.
        val measuredInstant = parseInstantLenient(measuredAt) ?: return null
        // Holds only the entries that putIfMeasured adds for the columns below.
        val sites =
            buildMap {
                putIfMeasured(MeasurementSite.NECK, neckCm)
                putIfMeasured(MeasurementSite.CHEST, chestCm)
                putIfMeasured(MeasurementSite.WAIST, waistCm)
                putIfMeasured(MeasurementSite.HIPS, hipsCm)
                putIfMeasured(MeasurementSite.BICEPS_LEFT, bicepsLeftCm)
                putIfMeasured(MeasurementSite.BICEPS_RIGHT, bicepsRightCm)
                putIfMeasured(MeasurementSite.THIGH_LEFT, thighLeftCm)
                putIfMeasured(MeasurementSite.THIGH_RIGHT, thighRightCm)
                putIfMeasured(MeasurementSite.CALF_LEFT, calfLeftCm)
                putIfMeasured(MeasurementSite.CALF_RIGHT, calfRightCm)
            }
        // Example: a valid timestamp with all ten columns null leaves the map empty, so the row is
        // dropped rather than kept with no values.
        if (sites.isEmpty()) return null
        // A blank note becomes null, so spaces and no note look alike; source is only trimmed and
        // may stay empty.
        return BodyMeasurement(
            id = id,
            measuredAt = measuredInstant,
            values = sites,
            note = note?.trim()?.ifEmpty { null },
            source = source.trim(),
        )
    }
}

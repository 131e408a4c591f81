package fr.sytavio.lifetrack.data.activity

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import java.time.Duration
import java.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire DTO of the server's workout detail: the flat workout row plus the
 * energy context the sheet renders (`energy_reference` + `calibration`) and
 * the `calibration_observation` evidence for the provenance display.
 *
 * EVERY field is optional and defaulted, so an absent block decodes to its
 * default instead of failing: an absent `calibration_observation` stays null
 * and is never turned into fabricated observed evidence.
 *
 * [kcalIsDerived] / [sportTypeIsDeclared] carry the row's provenance as sent
 * by the server: `kcalIsDerived` is null when absent, and an absent
 * `sport_type_is_declared` decodes to false.
 */
@Serializable
data class WorkoutDetailDto(
    val id: Long = 0,
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("ended_at") val endedAt: String? = null,
    @SerialName("duration_s") val durationS: Long = 0,
    @SerialName("sport_type") val sportType: String = "other",
    @SerialName("sport_label") val sportLabel: String? = null,
    val kcal: Double? = null,
    @SerialName("distance_m") val distanceM: Int? = null,
    val steps: Int? = null,
    @SerialName("avg_hr") val avgHr: Int? = null,
    @SerialName("max_hr") val maxHr: Int? = null,
    @SerialName("avg_speed_kmh") val avgSpeedKmh: Double? = null,
    @SerialName("elevation_m") val elevationM: Int? = null,
    @SerialName("is_hidden") val isHidden: Boolean = false,
    val note: String? = null,
    val source: String = "",
    @SerialName("window_active_kcal") val windowActiveKcal: Double? = null,
    @SerialName("window_total_kcal") val windowTotalKcal: Double? = null,
    @SerialName("kcal_is_derived") val kcalIsDerived: Boolean? = null,
    @SerialName("sport_type_is_declared") val sportTypeIsDeclared: Boolean = false,
    @SerialName("energy_reference") val energyReference: EnergyReferenceDto? = null,
    val calibration: DayEnergyCalibrationTermDto? = null,
    @SerialName("calibration_observation") val calibrationObservation: CalibrationObservationDto? = null,
) {
    /**
     * Maps the flat server row (+ the optional energy block) to the domain
     * [WorkoutDetail]. [fallbackId] covers a response without the `id` field.
     */
    fun toDetail(fallbackId: Long): WorkoutDetail {
        // A null parse result falls back to Instant.EPOCH, so start is never null and every later
        // step can rely on it.
        val start = parseInstantLenient(startedAt) ?: Instant.EPOCH
        // A missing or unparseable end collapses to start, so the span is zero length. With
        // duration_s also unset, the derived duration is zero rather than negative or undefined.
        val end = parseInstantLenient(endedAt) ?: start
        // An id of 0 is the decoded default, so it counts as absent and fallbackId is used
        // instead. With duration_s 0 and a 10:00 to 10:45 span, the derived duration is 45
        // minutes. An end before start clamps to zero. A blank sport label or note becomes null.
        val workout = Workout(
            id = id.takeIf { it != 0L } ?: fallbackId,
            startedAt = start,
            endedAt = end,
            // Without a positive duration_s, derive it from the timestamps,
            // clamped at zero.
            duration = if (durationS > 0) Duration.ofSeconds(durationS)
            else Duration.between(start, end).let { if (it.isNegative) Duration.ZERO else it },
            sportType = sportType,
            sportLabel = sportLabel?.trim()?.takeIf { it.isNotBlank() },
            kcal = kcal,
            distanceM = distanceM,
            steps = steps,
            avgHr = avgHr,
            maxHr = maxHr,
            avgSpeedKmh = avgSpeedKmh,
            elevationM = elevationM,
            note = note?.trim()?.takeIf { it.isNotBlank() },
            source = source,
            windowActiveKcal = windowActiveKcal,
            windowTotalKcal = windowTotalKcal,
            // Passed through as sent, absent ⇒ null — NOT `kcal != null`
            // inference.
            kcalIsDerived = kcalIsDerived,
            sportTypeIsDeclared = sportTypeIsDeclared,
        )
        // Only energyReference goes through the isUsable filter. calibration and
        // calibrationObservation are mapped whenever they are present.
        return WorkoutDetail(
            workout = workout,
            // Defensive: usable-or-absent, never a half-valued reference.
            reference = energyReference?.toDomain()?.takeIf { it.isUsable },
            calibration = calibration?.toDomain(),
            // Absent ⇒ null, never fabricated evidence.
            observation = calibrationObservation?.toDomain(),
        )
    }
}

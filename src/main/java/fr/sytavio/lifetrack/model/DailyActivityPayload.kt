/*
 * Holds one day's activity totals as a serializable record whose snake_case JSON keys map to
 * camelCase properties. Every metric is nullable and defaults to null, so a payload may carry any
 * subset of them.
 */
package fr.sytavio.lifetrack.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Daily activity totals for one day. [primaryValueFor] picks the value that
 * matches a given record type.
 */
@Serializable
data class DailyActivityPayload(
    val day: String,
    val steps: Int? = null,
    @SerialName("distance_m") val distanceMeters: Int? = null,
    @SerialName("active_kcal") val activeKcal: Double? = null,
    @SerialName("total_kcal") val totalKcal: Double? = null,
    @SerialName("active_minutes") val activeMinutes: Int? = null,
    val floors: Int? = null,
    @SerialName("origin_app") val originApp: String? = null,
) {
    /**
     * A null result can mean the field is absent or that the type has no mapping here;
     * activeMinutes and floors are never returned. The Number result carries Int distance and
     * Double calories alike.
     */
    fun primaryValueFor(type: HealthRecordType): Number? = when (type) {
        HealthRecordType.STEPS -> steps
        HealthRecordType.DISTANCE -> distanceMeters
        HealthRecordType.ACTIVE_CALORIES -> activeKcal
        HealthRecordType.TOTAL_CALORIES -> totalKcal
        else -> null
    }
}

/*
 * A schedule as read from the server; defaults let incomplete objects decode, and toSchedule
 * converts it.
 */
package fr.sytavio.lifetrack.data.weight

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleDto(
    val kind: String = "",
    val weekdays: List<Int> = emptyList(),
    val enabled: Boolean = false,
) {
    /** `null` when the wire `kind` is unknown. */
    fun toSchedule(): TrackingSchedule? {
        val parsed = ScheduleKind.fromWire(kind) ?: return null
        return TrackingSchedule(kind = parsed, weekdays = weekdays, enabled = enabled)
    }
}

/*
 * Serializable payload that sends a schedule's weekdays and enabled flag.
 */
package fr.sytavio.lifetrack.data.weight

import kotlinx.serialization.Serializable

@Serializable data class ScheduleUpdateDto(
    val weekdays: List<Int>,
    val enabled: Boolean,
) {
    companion object {
        /**
         * Lists the days in the collection's iteration order.
         */
        fun of(schedule: TrackingSchedule) = ScheduleUpdateDto(schedule.days.toList(), schedule.enabled)
    }
}

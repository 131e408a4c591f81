package fr.sytavio.lifetrack.data.weight

import kotlinx.serialization.Serializable

/** Wire representation of [TodayItem] (the server's textual schedule kind). */
@Serializable
data class TodayItemDto(
    val kind: String = "",
    val planned: Boolean = false,
    val done: Boolean = false,
    val value: Double? = null,
) {
    /**
     * Returns the domain [TodayItem], or `null` if the server reported an
     * unrecognised [kind].
     */
    fun toItem(): TodayItem? {
        // An unrecognised kind makes this return null instead of throwing. The planned, done and
        // value fields are then discarded with it.
        val scheduleKind = ScheduleKind.fromWire(kind) ?: return null
        return TodayItem(
            kind = scheduleKind,
            planned = planned,
            done = done,
            value = value,
        )
    }
}

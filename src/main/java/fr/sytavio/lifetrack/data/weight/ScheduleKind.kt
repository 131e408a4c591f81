/*
 * Lists the three schedule kinds with their wire strings; fromWire gives null for an unmatched
 * string, and callers then drop that record.
 */
package fr.sytavio.lifetrack.data.weight

/** Wire: ScheduleKind (weigh_in | workout | food_log). */
enum class ScheduleKind(val wire: String) {
    WEIGH_IN("weigh_in"),
    WORKOUT("workout"),
    FOOD_LOG("food_log");

    companion object {
        fun fromWire(value: String?): ScheduleKind? = entries.firstOrNull { it.wire == value }
    }
}

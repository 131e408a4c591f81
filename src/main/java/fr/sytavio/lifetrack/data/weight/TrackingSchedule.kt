package fr.sytavio.lifetrack.data.weight

/**
 * The tracking plan for one kind of item.
 *
 * [weekdays] holds weekday numbers in 1..7. A schedule is a "plan" only when
 * [enabled] is true **and** it has at least one valid weekday — otherwise the
 * item is not planned on any day.
 */
data class TrackingSchedule(
    val kind: ScheduleKind,
    val weekdays: List<Int> = emptyList(),
    val enabled: Boolean = false,
) {
    /** The planned weekdays, sorted, with out-of-range values dropped. */
    val days: Set<Int> get() = weekdays.filter { it in 1..7 }.toSortedSet()

    /** True when this schedule actually plans the item on at least one day. */
    val isPlanned: Boolean get() = enabled && days.isNotEmpty()
}

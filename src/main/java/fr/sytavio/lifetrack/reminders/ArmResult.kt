package fr.sytavio.lifetrack.reminders

/**
 * Outcome of arming reminders: whether the plan was read, how many alarms were armed, and whether
 * they were armed with exact timing.
 */
internal data class ArmResult(
    val read: Boolean,
    val armed: Int = 0,
    val exact: Boolean = true,
)

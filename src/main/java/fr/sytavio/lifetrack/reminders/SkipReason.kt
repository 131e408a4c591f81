package fr.sytavio.lifetrack.reminders

/**
 * Why a fired reminder was dropped rather than posted.
 */
internal enum class SkipReason {
    /** Reminders are switched off in the fresh plan. */
    REMINDERS_OFF,

    /** The fresh plan no longer contains this occurrence. */
    NO_LONGER_PLANNED,

    /** The fresh plan marks this occurrence as already delivered. */
    ALREADY_DELIVERED,

    /** Past the late tolerance, with no fresh plan to decide. */
    TOO_LATE,
}

package fr.sytavio.lifetrack.data.training

import java.time.Instant
import java.time.LocalTime

/**
 * Typed projection of [ReminderSettingsDto]: the raw wire strings are
 * parsed into time, kind and instant values.
 */
data class ReminderSettings(
    val enabled: Boolean = false,
    val time: LocalTime? = null,
    val leadDays: Int = 0,
    val kind: ReminderKind? = null,
    val kindLabel: String? = null,
    val nextAt: Instant? = null,
    val note: String = "",
)

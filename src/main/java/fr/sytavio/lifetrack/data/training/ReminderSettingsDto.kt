package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire shape of the reminder settings. Every field is optional and
 * falls back to its default when absent.
 *
 * `next_at` / `time` are kept as raw strings here and parsed into
 * proper types by [toSettings].
 */
@Serializable
data class ReminderSettingsDto(
    val enabled: Boolean = false,
    val time: String? = null,
    @SerialName("lead_days") val leadDays: Int = 0,
    val kind: String? = null,
    @SerialName("kind_label") val kindLabel: String? = null,
    @SerialName("next_at") val nextAt: String? = null,
    val note: String = "",
) {
    /**
     * Clamps leadDays into 0..1, so 3 becomes 1 and -2 becomes 0. A missing kind stays null and
     * never reaches ReminderKind.of. The note is trimmed.
     */
    fun toSettings(): ReminderSettings = ReminderSettings(
        enabled = enabled,
        time = timeOrNull(time),
        leadDays = leadDays.coerceIn(0, 1),
        kind = kind?.let { ReminderKind.of(it) },
        kindLabel = kindLabel.clean(),
        nextAt = parseInstantLenient(nextAt),
        note = note.trim(),
    )
}

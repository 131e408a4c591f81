/*
 * Holds the editable reminder form values, seeded from stored ReminderSettings.
 */
package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.ReminderSettings
import java.time.LocalTime

/** Brouillon du formulaire de rappel. */
data class ReminderDraft(
    val enabled: Boolean = false,
    val time: LocalTime? = null,
    val leadDays: Int = 0,
) {
    companion object {
        /**
         * leadDays is clamped into 0..1, so a stored 3 becomes 1 and -2 becomes 0.
         */
        fun of(settings: ReminderSettings): ReminderDraft = ReminderDraft(
            enabled = settings.enabled,
            time = settings.time,
            leadDays = settings.leadDays.coerceIn(0, 1),
        )
    }
}

package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.TrainingItem

/** The editable text fields for recording one exercise completion. */
data class CompletionForm(
    val completionId: Long,
    val exerciseName: String,
    val sets: String = "",
    val reps: String = "",
    val weightKg: String = "",
    val durationMin: String = "",
    val distanceKm: String = "",
    val note: String = "",
    val saving: Boolean = false,
) {
    companion object {
        /** A form seeded from the item, so resuming an edit shows what was already entered. */
        fun of(item: TrainingItem): CompletionForm? {
            // An item without a completion id yields no form, so every form returned has an id to
            // save against.
            val completionId = item.completionId ?: return null
            val performed = item.performed
            // A missing performed record, or any missing value in it, becomes an empty field, so a
            // fresh completion opens blank; saving starts false.
            return CompletionForm(
                completionId = completionId,
                exerciseName = item.name,
                sets = performed?.sets?.toString().orEmpty(),
                reps = performed?.reps?.toString().orEmpty(),
                weightKg = performed?.weightKg?.plainText().orEmpty(),
                durationMin = performed?.durationMin?.toString().orEmpty(),
                distanceKm = performed?.distanceKm?.plainText().orEmpty(),
                note = performed?.note.orEmpty(),
            )
        }
    }
}

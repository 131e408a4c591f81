/*
 * Keeps one session line's entries as raw strings and converts them on demand. They become either
 * a SessionLineDraft for saving or the list of filled targets. Both paths parse each field with
 * the same bounds, so the two results stay in step.
 */
package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.SessionLineDraft

/**
 * Ligne de réalisation en cours d'édition. Les saisies restent des chaînes.
 */
data class SessionLineForm(
    val itemId: Long?,
    val exerciseId: Long,
    val exerciseName: String,
    val sets: String = "",
    val reps: String = "",
    val weightKg: String = "",
    val durationMin: String = "",
    val distanceKm: String = "",
    val note: String = "",
) {
    /**
     * Sets are parsed with bounds 1..99 and reps with 1..999, while weight, duration and distance
     * allow 0 as their lower bound. A note made only of spaces is trimmed to empty and stored as
     * null.
     */
    fun toDraft(): SessionLineDraft = SessionLineDraft(
        itemId = itemId,
        exerciseId = exerciseId,
        exerciseName = exerciseName,
        targetSets = sets.toIntInRange(1, 99),
        targetReps = reps.toIntInRange(1, 999),
        targetWeightKg = weightKg.toDoubleInRange(0.0, 999.0),
        targetDurationMin = durationMin.toIntInRange(0, 1440),
        targetDistanceKm = distanceKm.toDoubleInRange(0.0, 1000.0),
        notes = note.trim().ifEmpty { null },
    )

    /** Cibles déjà remplies. */
    val targets: List<TrainingTarget>
        get() = targetParts(
            sets = sets.toIntInRange(1, 99),
            reps = reps.toIntInRange(1, 999),
            weightKg = weightKg.toDoubleInRange(0.0, 999.0),
            durationMin = durationMin.toIntInRange(0, 1440),
            distanceKm = distanceKm.toDoubleInRange(0.0, 1000.0),
        )
}

package fr.sytavio.lifetrack.data.training

/**
 * Derived getters read only this item's fields. With setsDone = 2, nextSetIndex is 3. An empty
 * progression scale falls back to the equipment levels.
 */
data class LiveItem(
    val sessionItemId: Long,
    val position: Int,
    val exerciseId: Long,
    val exerciseName: String,
    val effectivePicto: String? = null,
    val muscles: List<String> = emptyList(),
    val executionSteps: List<String> = emptyList(),
    val commonMistake: String? = null,
    val youtubeQuery: String? = null,
    val notes: String? = null,
    val supersetWithItemId: Long? = null,
    val target: LiveTarget = LiveTarget(),
    val equipment: LiveEquipment = LiveEquipment(),
    val progression: LiveProgression = LiveProgression(),
    val sets: List<LiveSet> = emptyList(),
    val setsDone: Int = 0,
    val setsRemaining: Int? = null,
    val isComplete: Boolean = false,
    val volumeKg: Double? = null,
    /** Saisie par défaut du set en cours. */
    val prefill: LivePrefill = LivePrefill(),
    val lastTime: LiveLastTime? = null,
) {
    /** Unité de saisie : celle de la cible si elle est fixée ; sinon secondes
     *  dès qu'une durée figure dans le prefill ou la cible, sinon reps. */
    val entryUnit: LiveRepUnit
        get() = when {
            // A unit fixed on the target wins, even when the prefill holds a duration.
            target.repUnit == LiveRepUnit.SECONDS -> LiveRepUnit.SECONDS
            target.repUnit == LiveRepUnit.REPS -> LiveRepUnit.REPS
            else -> if (prefill.durationS != null || target.durationS != null)
                // For any other repUnit, a duration in the prefill or the target means seconds;
                // otherwise reps.
                LiveRepUnit.SECONDS else LiveRepUnit.REPS
        }

    /** Échelle de progression effective (fallback sur l'échelle engin). */
    val levels: List<String>
        get() = progression.scale.ifEmpty { equipment.levels }

    /**
     * Taken from the target, not stored on the item.
     */
    val isUnilateral: Boolean get() = target.isUnilateral

    /** Index 1-based du prochain set à enregistrer. */
    val nextSetIndex: Int get() = setsDone + 1
}

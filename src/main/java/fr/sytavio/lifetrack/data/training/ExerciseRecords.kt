package fr.sytavio.lifetrack.data.training

/** Records personnels d'un exercice. */
data class ExerciseRecords(
    val bestWeightKg: Double? = null,
    val bestReps: Int? = null,
    val bestVolumeKg: Double? = null,
    val bestEstimated1rmKg: Double? = null,
    val bestDurationS: Int? = null,
    val bestDistanceM: Int? = null,
)

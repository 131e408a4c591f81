package fr.sytavio.lifetrack.data.training

import java.time.LocalDate

/**
 * Progression d'un exercice.
 *
 * @property sessionsCount nombre de séances où l'exercice figure.
 * @property firstDay premier jour de la période observée.
 * @property lastDay dernier jour de la période observée.
 */
data class ExerciseProgress(
    val exerciseName: String,
    val sessionsCount: Int,
    val firstDay: LocalDate?,
    val lastDay: LocalDate?,
    val records: ExerciseRecords,
    val points: List<ExerciseProgressPoint>,
)

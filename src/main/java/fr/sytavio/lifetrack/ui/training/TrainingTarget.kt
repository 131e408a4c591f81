/*
 * Models a training goal as one of six closed variants, each holding a single measure or, for
 * SetsAndReps, two counts.
 */
package fr.sytavio.lifetrack.ui.training

sealed interface TrainingTarget {
    data class Weight(val kg: Double) : TrainingTarget
    data class Reps(val reps: Int) : TrainingTarget
    data class SetsAndReps(val sets: Int, val reps: Int) : TrainingTarget
    data class Sets(val sets: Int) : TrainingTarget
    data class Duration(val minutes: Int) : TrainingTarget
    data class Distance(val km: Double) : TrainingTarget
}

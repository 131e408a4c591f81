@file:JvmName("TrainingUiStateKt")

package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.TrainingItem

import java.time.LocalDate

/**
 * Default for both date and today. While both hold it, isToday is true and canGoForward is false
 * until real dates are set.
 */
internal val EPOCH_DAY: LocalDate = LocalDate.of(1970, 1, 1)

/** A value as text — an integral value (kg, minutes…) without the trailing ".0". */
internal fun Double.plainText(): String = if (this == toLong().toDouble()) "${toLong()}" else "$this"

/** The item's targets as structured parts. */
fun TrainingItem.targetParts(): List<TrainingTarget> = targetParts(
    targetSets, targetReps, targetWeightKg, targetDurationMin, targetDistanceKm
)

/** The same, from raw target values; sets and reps combine when both are present. */
fun targetParts(
    sets: Int?, reps: Int?, weightKg: Double?, durationMin: Int?, distanceKm: Double?,
): List<TrainingTarget> = buildList {
    // Both present gives one combined part: 3 sets and 10 reps give SetsAndReps(3, 10), not two
    // parts.
    if (sets != null && reps != null) add(TrainingTarget.SetsAndReps(sets, reps))
    else {
        sets?.let { add(TrainingTarget.Sets(it)) }
        reps?.let { add(TrainingTarget.Reps(it)) }
    }
    // Parts keep a fixed order: sets/reps, weight, duration, distance. All null gives an empty
    // list.
    weightKg?.let { add(TrainingTarget.Weight(it)) }
    durationMin?.let { add(TrainingTarget.Duration(it)) }
    distanceKm?.let { add(TrainingTarget.Distance(it)) }
}

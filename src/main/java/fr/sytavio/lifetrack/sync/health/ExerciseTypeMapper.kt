package fr.sytavio.lifetrack.sync.health

import androidx.health.connect.client.records.ExerciseSessionRecord

/** Health Connect exercise-type codes to their wire names (`running_treadmill`, `yoga` ...). */
object ExerciseTypeMapper {
    /** An unknown code reads as `other_workout`. */
    fun nameOf(exerciseType: Int): String =
        ExerciseSessionRecord.EXERCISE_TYPE_INT_TO_STRING_MAP[exerciseType] ?: "other_workout"
}

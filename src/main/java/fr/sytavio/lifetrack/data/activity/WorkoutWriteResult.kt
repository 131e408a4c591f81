package fr.sytavio.lifetrack.data.activity

/** Outcome of a workout write: done, or refused with a message for the user. */
sealed interface WorkoutWriteResult {
    data object Ok : WorkoutWriteResult

    data class Refused(val message: String) : WorkoutWriteResult
}

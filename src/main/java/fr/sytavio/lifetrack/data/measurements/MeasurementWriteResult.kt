package fr.sytavio.lifetrack.data.measurements

/**
 * The result of a measurement mutation: [Ok] carries the saved value, and
 * [Refused] carries the message explaining why the write was refused.
 */
sealed interface MeasurementWriteResult<out T> {
    data class Ok<out T>(val value: T) : MeasurementWriteResult<T>
    /**
     * Refused is typed with Nothing, so through covariance it fits any MeasurementWriteResult<T>.
     */
    data class Refused(val message: String) : MeasurementWriteResult<Nothing>
}

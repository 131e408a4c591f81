package fr.sytavio.lifetrack.data.weight

/** A weight write's outcome: the stored [Ok] value, or a [Refused] reason. */
sealed interface WeightWriteResult<out T> {
    data class Ok<T>(val value: T) : WeightWriteResult<T>

    /**
     * Typed Nothing, so with covariant T it fits any WeightWriteResult.
     */
    data class Refused(val message: String) : WeightWriteResult<Nothing>
}

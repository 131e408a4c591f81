@file:JvmName("DataResultKt")

package fr.sytavio.lifetrack.data

import fr.sytavio.lifetrack.sync.ApiResult

/** Returns the [DataResult.Success] payload or `null` for a [DataResult.Failure]. */
val <T> DataResult<T>.valueOrNull: T?
    get() = (this as? DataResult.Success)?.value

/** True when the result is a [DataResult.Success] served with a [Staleness] marker. */
val DataResult<*>.isStale: Boolean
    get() = (this as? DataResult.Success)?.staleness != null

/** Transforms a successful payload while preserving any [DataResult.Success.staleness]. */
inline fun <T, R> DataResult<T>.map(transform: (T) -> R): DataResult<R> = when (this) {
    is DataResult.Success -> DataResult.Success(transform(value), staleness)
    is DataResult.Failure -> this
}

/** Maps an [ApiResult.Failure] onto a UI-ready [DataResult.Failure] with [DataMessages] copy. */
fun ApiResult.Failure.toDataFailure(): DataResult.Failure =
    DataResult.Failure(
        failure = failure,
        message = DataMessages.of(failure, serverMessage),
        httpStatus = httpStatus
    )

package fr.sytavio.lifetrack.data

import fr.sytavio.lifetrack.sync.SyncFailure

/**
 * Lightweight result type for the data-sync layer.
 *
 * Carries the typed [SyncFailure] kind and a French, human-readable [Failure.message].
 *
 * @param T the payload type.
 */
sealed interface DataResult<out T> {
    /**
     * Fresh or cached payload. [staleness] is non-null when the value is served stale; it encodes
     * the snapshot's capture time and label.
     *
     * @property value the displayed payload.
     * @property staleness capture time + formatted label when served stale, else `null`.
     */
    data class Success<T>(
        val value: T,
        val staleness: Staleness? = null,
    ) : DataResult<T>

    /**
     * A load that produced nothing to show.
     *
     * @property failure the typed failure kind.
     * @property message a calm, French message for the UI.
     * @property httpStatus the HTTP status when available.
     */
    data class Failure(
        val failure: SyncFailure,
        val message: String,
        val httpStatus: Int? = null,
    ) : DataResult<Nothing>
}

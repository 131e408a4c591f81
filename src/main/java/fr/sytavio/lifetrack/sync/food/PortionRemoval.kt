/*
 * Models a portion removal's outcome as either success or a failure with an optional server
 * message.
 */
package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.sync.SyncFailure

/**
 * Result of removing a portion.
 */
sealed interface PortionRemoval {
    data object Done : PortionRemoval

    /**
     * The server message defaults to null when none is given.
     */
    data class Failed(
        val failure: SyncFailure,
        val serverMessage: String? = null,
    ) : PortionRemoval
}

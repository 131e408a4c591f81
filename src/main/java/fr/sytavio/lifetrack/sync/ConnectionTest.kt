package fr.sytavio.lifetrack.sync

/** Outcome of a single connection test. */
sealed interface ConnectionTest {
    data object Ok : ConnectionTest

    data class Failed(
        val failure: SyncFailure,
        val httpStatus: Int? = null,
        /** Message provided by the server, if any. */
        val serverMessage: String? = null,
    ) : ConnectionTest
}

package fr.sytavio.lifetrack.ui.main

import fr.sytavio.lifetrack.sync.SyncFailure

/**
 * État du bouton « Tester la connexion ».
 */
sealed interface ConnectionTestUi {
    /**
     * Idle and Running carry no data; only Failed holds details about the outcome.
     */
    data object Idle : ConnectionTestUi

    data object Running : ConnectionTestUi

    /** Test de connexion réussi. */
    data object Ok : ConnectionTestUi

    /**
     * Échec du test. [httpStatus] et [serverMessage] sont facultatifs.
     */
    data class Failed(
        val failure: SyncFailure,
        val httpStatus: Int? = null,
        val serverMessage: String? = null,
    ) : ConnectionTestUi
}

package fr.sytavio.lifetrack.data.catchup

/** Résultat d'une application serveur. */
sealed interface CatchupOutcome {
    /**
     * Counterpart of Refused: the server applied it and returned this result.
     */
    data class Applied(val result: CatchupResult) : CatchupOutcome

    /** Refus du serveur, avec son message. */
    data class Refused(val message: String) : CatchupOutcome
}

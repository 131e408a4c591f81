package fr.sytavio.lifetrack.sync.net

/**
 * **Jeton Bearer fourni à la demande.** Le jeton courant est lu via [token] ; un jeton
 * frais peut être demandé via [renew] lorsque le précédent a été refusé.
 */
public interface BearerAuthorization {
    /** Jeton à porter sur l'appel, ou `null` s'il n'y en a aucun. */
    public suspend fun token(): String?

    /**
     * Jeton frais de repli — ou `null` si aucun credential n'est disponible.
     *
     * @param staleToken le jeton qui vient d'être refusé.
     */
    public suspend fun renew(staleToken: String?): String?

    public companion object {
        // Both methods return null, so there is never a token to carry and never a fresh one after
        // a refusal.
        public val NONE: BearerAuthorization = object : BearerAuthorization {
            override suspend fun token(): String? = null
            override suspend fun renew(staleToken: String?): String? = null
        }
    }
}

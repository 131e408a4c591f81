package fr.sytavio.lifetrack.update

/**
 * Le port "recuperer le manifest"
 */
interface ApkManifestClient {

    /**
     * Telecharge et parse le `apk-manifest.json` du serveur, ou dit comment ca a
     * echoue
     */
    suspend fun fetch(serverUrl: String, allowCleartext: Boolean): ManifestResult
}

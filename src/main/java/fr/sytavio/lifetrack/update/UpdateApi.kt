package fr.sytavio.lifetrack.update

/** Constantes du contrat `/downloads/apk-manifest.json` côté client mobile. */
public object UpdateApi {
    /** Chemin relatif au hôte serveur. */
    const val MANIFEST_PATH: String = "/downloads/apk-manifest.json"

    /** Préfixe des URL de téléchargement APK. */
    const val DOWNLOADS_PATH: String = "/downloads"

    /** Version de schéma supportée par ce client. */
    const val SUPPORTED_SCHEMA: Int = 1

    /**
     * Construit l'URL absolue du manifest à partir de la base du serveur.
     */
    fun manifestUrl(serverUrl: String): String = serverUrl.trimEnd('/') + MANIFEST_PATH
}

package fr.sytavio.lifetrack.update

import java.time.Instant

/**
 * Une release:
 * une entree d'`apks`
 */
data class ApkRelease(
    /** Nom de fichier servi sous `/downloads` */
    val file: String,

    /** Le tag de build complet */
    val version: String,

    /** La donnee de comparaison, independante du libelle `version` */
    val versionCode: Int,

    val sizeBytes: Long,

    /** Empreinte SHA-256 en minuscules */
    val sha256: String,

    val builtAt: Instant? = null,
) {
    /** URL complete du fichier sous `/downloads` de [serverUrl] */
    fun downloadUrl(serverUrl: String): String =
        serverUrl.trimEnd('/') + "/downloads/" + file
}

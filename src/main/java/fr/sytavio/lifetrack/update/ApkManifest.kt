package fr.sytavio.lifetrack.update

import java.time.Instant

/**
 * Le manifest `apk-manifest.json` une fois parse
 */
data class ApkManifest(
    val schema: Int,
    val generatedAt: Instant?,
    /**
     * Nom de fichier du plus recent, tel que le serveur le designe. Peut
     * differer de `releases`.
     */
    val latestFile: String?,
    val latestVersionCode: Int?,
    val releases: List<ApkRelease>,
) {

    /**
     * La release la plus haute SELON LE CHAMP NUMERIQUE, jamais selon
     * l'ordre du tableau
     */
    val newest: ApkRelease? get() = releases.maxByOrNull { it.versionCode }
}

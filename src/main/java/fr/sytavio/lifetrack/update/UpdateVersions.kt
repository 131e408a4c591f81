package fr.sytavio.lifetrack.update

/**
 * Comparaison de versions pour le canal d'update (pur, sans Android).
 *
 * Un `versionCode` strictement supérieur signifie une version plus récente.
 */
internal object UpdateVersions {

    /** Une version plus récente que l'installée. */
    fun isNewer(installed: Int, candidate: Int): Boolean =
        candidate > installed

    /**
     * La version la plus récente du manifeste si elle est plus récente que l'installée,
     * `null` sinon. Le manifeste peut contenir plusieurs versions ; on retient la plus haute
     * `versionCode`.
     */
    fun newerThan(installed: Int, manifest: ApkManifest): ApkRelease? =
        manifest.releases
            .filter { isNewer(installed, it.versionCode) }
            .maxByOrNull { it.versionCode }
}

/*
 * Keeps a download id together with the release fields it was started for, so the release can be
 * rebuilt later; of and toRelease copy those five fields unchanged in each direction.
 */
package fr.sytavio.lifetrack.update

/**
 * Snapshot d'un APK en cours de téléchargement.
 */
data class PendingDownload(
    val downloadId: Long,
    val versionCode: Int,
    val version: String,
    val file: String,
    val sha256: String,
    val sizeBytes: Long,
) {
    /**
     * Drops downloadId and passes every other field back to ApkRelease by name.
     */
    fun toRelease(): ApkRelease =
        ApkRelease(
            file = file,
            version = version,
            versionCode = versionCode,
            sizeBytes = sizeBytes,
            sha256 = sha256,
        )

    companion object {
        // Counterpart of toRelease, with the id given separately.
        fun of(
            downloadId: Long,
            release: ApkRelease,
        ): PendingDownload =
            PendingDownload(
                downloadId = downloadId,
                versionCode = release.versionCode,
                version = release.version,
                file = release.file,
                sha256 = release.sha256,
                sizeBytes = release.sizeBytes,
            )
    }
}

package fr.sytavio.lifetrack.update

/** Where we are in the update lifecycle. */
sealed interface UpdatePhase {
    data object Idle : UpdatePhase

    data object Checking : UpdatePhase

    data object UpToDate : UpdatePhase

    data class Available(val release: ApkRelease) : UpdatePhase

    data class Downloading(
        val release: ApkRelease,
        val downloadedBytes: Long = 0,
        val totalBytes: Long = 0,
    ) : UpdatePhase {
        /** 0f..1f, or null when neither the download nor the release reports a total size. */
        val fraction: Float?
            get() {
                // Falls back to the release's advertised size while the download reports no total
                // yet. For example, totalBytes 0 and sizeBytes 200 gives a total of 200.
                val total = totalBytes.takeIf { it > 0 } ?: release.sizeBytes
                // For example, 50 of 200 bytes gives 0.25. Clamping keeps an overshoot at 1f.
                return if (total <= 0) null else (downloadedBytes.toFloat() / total).coerceIn(0f, 1f)
            }
    }

    data class Verifying(val release: ApkRelease) : UpdatePhase

    /** Downloaded and verified; [localPath] points at the file. */
    data class Ready(val release: ApkRelease, val localPath: String) : UpdatePhase

    data class Failed(val failure: UpdateFailure, val release: ApkRelease? = null) : UpdatePhase
}

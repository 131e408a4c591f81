/*
 * Models the APK download's state as a closed set of cases; only Running carries progress, as
 * bytes downloaded against the total.
 */
package fr.sytavio.lifetrack.update

/**
 * État interne du téléchargement APK.
 */
sealed interface DownloadStatus {
    data object Unknown : DownloadStatus

    data object Pending : DownloadStatus

    data class Running(val downloadedBytes: Long, val totalBytes: Long) : DownloadStatus

    data object Successful : DownloadStatus

    data object Failed : DownloadStatus
}

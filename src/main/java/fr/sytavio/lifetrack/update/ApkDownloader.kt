package fr.sytavio.lifetrack.update

/**
 * L'abstraction du téléchargement des APK.
 * Le use case enchaine enqueue -> poll status -> localPath sans jamais voir
 * un `DownloadManager` ni un `Cursor`
 */
interface ApkDownloader {

    /**
     * Enfile le telechargement et retourne son identifiant, ou null si
     * l'enfilage a echoue
     */
    fun enqueue(url: String, fileName: String, title: String, description: String): Long?

    /** Etat courant du telechargement (mesure a chaud, pas un flux) */
    fun status(downloadId: Long): DownloadStatus

    /**
     * Chemin local du fichier telecharge, ou null s'il n'est pas disponible
     */
    fun localPath(downloadId: Long): String?

    /**
     * Efface le telechargement et SON fichier
     */
    fun remove(downloadId: Long)
}

package fr.sytavio.lifetrack.update

/**
 * L'abstraction des actions sur fichier du gestionnaire
 */
interface ApkFileDigest {

    /**
     * Empreinte SHA-256 (hex) du fichier, ou null si elle ne peut pas etre
     * calculee
     */
    suspend fun sha256(path: String): String?

    /** Supprime le fichier */
    fun delete(path: String)
}

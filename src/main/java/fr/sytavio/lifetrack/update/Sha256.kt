package fr.sytavio.lifetrack.update

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest

/** Calcul et comparaison SHA-256. */
public object Sha256 {
    private val HEX = Regex("^[0-9a-fA-F]{64}$")

    private const val ALGORITHM = "SHA-256"
    private const val BUFFER = 64 * 1024

    fun ofBytes(bytes: ByteArray): String = toHex(MessageDigest.getInstance(ALGORITHM).digest(bytes))

    fun ofStream(stream: InputStream): String =
        stream.use { input ->
            val digest = MessageDigest.getInstance(ALGORITHM)
            val buffer = ByteArray(BUFFER)
            while (true) {
                val read = input.read(buffer)
                if (read <= 0) break
                digest.update(buffer, 0, read)
            }
            toHex(digest.digest())
        }

    /** Retourne `null` si le fichier n'existe pas ou n'est pas lisible. */
    fun ofFile(file: File): String? {
        return try {
            if (!file.isFile) return null
            FileInputStream(file).use(::ofStream)
        } catch (e: IOException) {
            null
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * Compare deux SHA-256 après suppression des espaces. Renvoie faux si l'un
     * des deux ne respecte pas [HEX] ; sinon compare sans tenir compte de la casse.
     */
    fun matches(
        expected: String?,
        actual: String?,
    ): Boolean {
        val e = expected?.trim().orEmpty()
        val a = actual?.trim().orEmpty()
        if (!HEX.matches(e) || !HEX.matches(a)) return false
        return e.equals(a, ignoreCase = true)
    }

    private fun toHex(bytes: ByteArray): String {
        val builder = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            val v = b.toInt() and 0xFF
            builder.append(HEX_DIGITS[v ushr 4]).append(HEX_DIGITS[v and 0x0F])
        }
        return builder.toString()
    }

    private val HEX_DIGITS = "0123456789abcdef".toCharArray()
}

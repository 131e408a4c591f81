package fr.sytavio.lifetrack.update

import java.time.Instant
import java.time.format.DateTimeParseException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Le parseur pur du `apk-manifest.json`.
 *
 * Le parseur est pur (pas de reseau, pas de clock: un String entre, un resultat
 * sort) donc testable a table sans rien simuler. Il est tolerant en entree
 * (champ inconnu ignore) mais strict en SORTIE: une entree d'`apks` sans
 * `sha256` valide n'est pas une release.
 */
object ApkManifestParser {

    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    // 32 octets en hex
    private val SHA256 = Regex("^[0-9a-fA-F]{64}$")

    /**
     * Parse un manifest. `text` vide ou illisible ⇒ `MANIFEST_MALFORMED`
     */
    fun parse(text: String): ManifestResult {
        if (text.isBlank()) return ManifestResult.Failed(UpdateFailure.MANIFEST_MALFORMED)
        // Invalid JSON and a root that is not an object, such as a top-level array, both count as
        // malformed.
        val root = runCatching { json.parseToJsonElement(text) as? JsonObject }.getOrNull()
            ?: return ManifestResult.Failed(UpdateFailure.MANIFEST_MALFORMED)
        val entries = root["apks"] as? JsonArray
            ?: return ManifestResult.Failed(UpdateFailure.MANIFEST_MALFORMED)

        // Non-object entries and invalid releases are skipped one by one: three entries with one
        // bad sha256 yield two releases and still an Ok.
        val releases = entries.mapNotNull { it as? JsonObject }.mapNotNull { release(it) }

        // Des `apks` presentes mais toutes invalides: le manifest est
        // inintelligible, ce n'est pas "aucune mise à jour". Un `apks`
        // reellement vide reste lui un Ok legitime.
        if (entries.isNotEmpty() && releases.isEmpty()) {
            return ManifestResult.Failed(UpdateFailure.MANIFEST_MALFORMED)
        }

        return ManifestResult.Ok(
            ApkManifest(
                schema = root.int("schema") ?: 1,
                generatedAt = root.instant("generated_at"),
                latestFile = root.string("latest"),
                latestVersionCode = root.int("latest_version_code"),
                releases = releases,
            ),
        )
    }

    private fun release(entry: JsonObject): ApkRelease? {
        val file = entry.string("file")?.takeIf { it.isNotBlank() } ?: return null
        // `file` doit etre un nom nu: ni separateur ni remontee de repertoire.
        if ('/' in file || '\\' in file || ".." in file) return null
        // Accepts `12` or `"12"`. Zero, negative or non-integer codes drop the entry.
        val versionCode = entry.int("version_code")?.takeIf { it > 0 } ?: return null
        // Pas d'empreinte, pas de release
        val sha256 = entry.string("sha256")?.trim()?.takeIf { SHA256.matches(it) } ?: return null

        return ApkRelease(
            file = file,
            // Le tag complet; retombe sur le code si vide
            version = entry.string("version")?.takeIf { it.isNotBlank() }
                ?: versionCode.toString(),
            versionCode = versionCode,
            // La casse exacte ne porte pas de sens: on normalise ici pour que
            // la comparaison avec l'empreinte calculee soit une simple egalite
            sha256 = sha256.lowercase(),
            sizeBytes = entry.long("size_bytes")?.takeIf { it >= 0 } ?: 0L,
            builtAt = entry.instant("built_at"),
        )
    }

    /**
     * jsonPrimitive throws on an object or array. Catching it makes a nested value read as absent
     * instead of failing the whole parse.
     */
    private fun JsonObject.primitive(key: String): JsonPrimitive? =
        runCatching { get(key)?.jsonPrimitive }.getOrNull()

    private fun JsonObject.string(key: String): String? = primitive(key)?.contentOrNull

    private fun JsonObject.long(key: String): Long? {
        val primitive = primitive(key) ?: return null
        // Accepte un nombre ou une chaine numerique
        return primitive.longOrNull
            ?: primitive.contentOrNull?.trim()?.toLongOrNull()
    }

    private fun JsonObject.int(key: String): Int? = long(key)?.let {
        // Out-of-range values become null instead of being truncated: 3000000000 is rejected, not
        // wrapped to a negative int.
        if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else null
    }

    private fun JsonObject.instant(key: String): Instant? {
        val raw = string(key)?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return try {
            Instant.parse(raw)
        } catch (_: DateTimeParseException) {
            // Une date illisible ne doit pas invalider l'ensemble du manifest
            null
        }
    }
}

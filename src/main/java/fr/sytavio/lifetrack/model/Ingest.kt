package fr.sytavio.lifetrack.model

import kotlinx.serialization.json.Json

/**
 * The single shared [Json] configuration for every ingest payload:
 *
 * - `ignoreUnknownKeys = true`: unknown keys in received JSON are ignored.
 * - `explicitNulls = false`: null optional fields are omitted from the encoded JSON.
 * - `encodeDefaults = true`: fields with declared defaults are always sent explicitly.
 */
val lifeTrackJson: Json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    encodeDefaults = true
    // Strict parsing: malformed input, such as unquoted keys or strings, fails instead of being
    // accepted.
    isLenient = false
}

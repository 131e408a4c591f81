package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Lecture d'un champ texte optionnel (texte vide ou non textuel = `null`). */
internal fun JsonElement.stringAt(key: String): String? {
    val element = (this as? JsonObject)?.get(key) ?: return null
    // Objects and arrays give null.
    return (element as? JsonPrimitive)?.contentOrNullSafe()
}

/** Lecture d'un entier optionnel sans exception. */
internal fun JsonElement.intAt(key: String): Int? {
    val element = (this as? JsonObject)?.get(key) ?: return null
    // jsonPrimitive throws on objects and arrays; runCatching maps that to null.
    return runCatching { element.jsonPrimitive.intOrNull }.getOrNull()
}

/** Lecture d'un booléen optionnel sans exception. */
internal fun JsonElement.booleanAt(key: String): Boolean? {
    val element = (this as? JsonObject)?.get(key) ?: return null
    return runCatching { element.jsonPrimitive.booleanOrNull }.getOrNull()
}

/**
 * Only quoted, non-blank JSON strings pass; numbers, booleans and JSON null give null.
 */
private fun JsonPrimitive.contentOrNullSafe(): String? = content.takeIf { isString && it.isNotBlank() }

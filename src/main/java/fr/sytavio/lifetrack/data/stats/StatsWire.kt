package fr.sytavio.lifetrack.data.stats

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Tolerant scalar reads: numeric values are also accepted when they
 * come as numeric strings.
 */
fun JsonElement.asDouble(): Double? {
    val prim = this as? JsonPrimitive ?: return null
    return prim.doubleOrNull ?: prim.content.toDoubleOrNull()
}

fun JsonElement.asInt(): Int? {
    val prim = this as? JsonPrimitive ?: return null
    // Fractions truncate toward zero, so 3.7 or "3.7" becomes 3. Unparseable content returns null.
    return prim.intOrNull ?: prim.content.toDoubleOrNull()?.toInt()
}

fun JsonElement.asString(): String? {
    val prim = this as? JsonPrimitive ?: return null
    // JSON null has content "null" and maps to null, as does the string "null". Numbers return
    // their text.
    return prim.content.takeIf { it != "null" }
}

/** String field from a loosely-typed object bag. */
fun JsonObject.stringAt(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

/** Numeric field from a loosely-typed object bag. */
fun JsonObject.doubleAt(key: String): Double? = this[key]?.asDouble()

/*
 * Defines one shared empty JsonObject that callers reuse instead of building a new one.
 */
package fr.sytavio.lifetrack.model

import kotlinx.serialization.json.JsonObject

val EMPTY_DATA: JsonObject = JsonObject(emptyMap())

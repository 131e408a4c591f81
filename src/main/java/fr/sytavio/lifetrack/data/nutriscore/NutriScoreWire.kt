/*
 * Turns a parsed JSON element into a NutriScore or MealNutriScore. It decodes the element through
 * lifeTrackJson into a DTO, then maps that DTO.
 */
package fr.sytavio.lifetrack.data.nutriscore

import fr.sytavio.lifetrack.model.lifeTrackJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal val GRADES = setOf("a", "b", "c", "d", "e")
internal val HEX = Regex("^#[0-9a-fA-F]{6}$")

fun JsonElement.asNutriScore(): NutriScore? {
    if (this !is JsonObject) return null
    // Any decoding exception is swallowed, so a malformed object yields null, just like a
    // non-object.
    val dto = runCatching { lifeTrackJson.decodeFromJsonElement(NutriScoreDto.serializer(), this) }.getOrNull()
    return dto?.toScore()
}

fun JsonElement.asMealNutriScore(): MealNutriScore? {
    if (this !is JsonObject) return null
    val dto = runCatching { lifeTrackJson.decodeFromJsonElement(MealNutriScoreDto.serializer(), this) }.getOrNull()
    return dto?.toMealScore()
}

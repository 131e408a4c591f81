package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.model.lifeTrackJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Fields copy across unchanged; null fields stay null and are omitted when encoded unless defaults
 * are encoded.
 */
internal fun CookingDeclaration.toUpdateDto() = CookingUpdateDto(
    valuesAreCooked = valuesAreCooked,
    yieldRatio = yieldRatio,
    rawG = rawG,
    cookedG = cookedG,
)

internal fun JsonElement.asCooking(): Cooking? {
    if (this !is JsonObject) return null
    // Non-object JSON or a decode failure yields null rather than an exception.
    return runCatching { lifeTrackJson.decodeFromJsonElement(CookingDto.serializer(), this) }
        .getOrNull()
        ?.toCooking()
}

/** Returns this value when it is finite and positive, else null. */
internal fun Double?.positive(): Double? =
    this?.takeIf { it.isFinite() && it > 0.0 }

/** Returns the trimmed value, or null when it is null or blank. */
internal fun String?.text(): String? =
    this?.trim()?.takeIf { it.isNotEmpty() }

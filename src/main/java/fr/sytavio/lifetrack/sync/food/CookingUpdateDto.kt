package fr.sytavio.lifetrack.sync.food

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Cooking update body. Every field is nullable, defaults to null and is
 * omitted when null unless defaults are encoded.
 */
@Serializable
data class CookingUpdateDto(
    @SerialName("values_are_cooked") val valuesAreCooked: Boolean? = null,
    @SerialName("yield_ratio") val yieldRatio: Double? = null,
    @SerialName("raw_g") val rawG: Double? = null,
    @SerialName("cooked_g") val cookedG: Double? = null,
)

/*
 * Holds a cooking guess read from snake_case serialized keys and turns it into a CookingGuess,
 * returning null when the cooked flag is missing.
 */
package fr.sytavio.lifetrack.sync.food

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CookingGuessDto(
    @SerialName("values_are_cooked") val valuesAreCooked: Boolean? = null,
    val confidence: String? = null,
    @SerialName("confidence_label") val confidenceLabel: String? = null,
    val reason: String? = null,
    @SerialName("reason_label") val reasonLabel: String? = null,
    @SerialName("energy_kcal_100g") val energyKcal100g: Double? = null,
    @SerialName("threshold_kcal_100g") val thresholdKcal100g: Double? = null,
    @SerialName("family_label") val familyLabel: String? = null,
) {
    /**
     * Numbers pass through unchanged, while string fields go through text(); confidence falls back
     * to "low" and reason to "energy_density" when text() gives null.
     */
    fun toGuess(): CookingGuess? {
        // A payload with labels but no valuesAreCooked yields null.
        val cooked = valuesAreCooked ?: return null
        return CookingGuess(
            valuesAreCooked = cooked,
            confidence = confidence.text() ?: "low",
            confidenceLabel = confidenceLabel.text(),
            reason = reason.text() ?: "energy_density",
            reasonLabel = reasonLabel.text(),
            energyKcal100g = energyKcal100g,
            thresholdKcal100g = thresholdKcal100g,
            familyLabel = familyLabel.text(),
        )
    }
}

/*
 * Holds a guess of whether food values are cooked, defaulting to low confidence based on energy
 * density, with optional per-100 g energy and threshold figures and display labels.
 */
package fr.sytavio.lifetrack.sync.food

data class CookingGuess(
    val valuesAreCooked: Boolean,
    val confidence: String = CONFIDENCE_LOW,
    val confidenceLabel: String? = null,
    val reason: String = REASON_ENERGY_DENSITY,
    val reasonLabel: String? = null,
    val energyKcal100g: Double? = null,
    val thresholdKcal100g: Double? = null,
    val familyLabel: String? = null,
) {
    companion object {
        const val CONFIDENCE_LOW = "low"
        const val REASON_ENERGY_DENSITY = "energy_density"
    }
}

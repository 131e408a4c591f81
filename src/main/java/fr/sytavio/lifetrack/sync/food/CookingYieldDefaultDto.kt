/*
 * Converts a deserialized cooking-yield default into a CookingYieldDefault, or returns null when
 * its family or ratio fails validation.
 */
package fr.sytavio.lifetrack.sync.food

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CookingYieldDefaultDto(
    val family: String = "",
    @SerialName("family_label") val familyLabel: String? = null,
    val ratio: Double? = null,
    val source: String? = null,
) {
    fun toDefault(): CookingYieldDefault? {
        val familyWire = family.text() ?: return null
        val validRatio = ratio.positive() ?: return null
        // If text() rejects familyLabel, the label falls back to the family wire value, while
        // source is simply left null.
        return CookingYieldDefault(
            family = familyWire,
            familyLabel = familyLabel.text() ?: familyWire,
            ratio = validRatio,
            source = source.text(),
        )
    }
}

/*
 * Holds optional quantity, meal and portion unit for a food entry update, each null when not
 * given.
 */
package fr.sytavio.lifetrack.data.journal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FoodEntryUpdateDto(
    val quantity: Double? = null,
    val meal: String? = null,
    @SerialName("portion_unit") val portionUnit: String? = null,
)

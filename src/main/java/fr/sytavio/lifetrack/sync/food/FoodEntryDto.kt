/*
 * Serializable food entry carrying an optional id and calorie count, each null when absent.
 */
package fr.sytavio.lifetrack.sync.food

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FoodEntryDto(
    @SerialName("id") val id: Long? = null,
    val kcal: Double? = null,
)

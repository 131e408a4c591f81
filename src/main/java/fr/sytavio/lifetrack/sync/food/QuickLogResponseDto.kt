/*
 * Holds a quick-log reply; absent fields decode as created true, no entry.
 */
package fr.sytavio.lifetrack.sync.food

import kotlinx.serialization.Serializable

@Serializable
data class QuickLogResponseDto(
    val created: Boolean = true,
    val entry: FoodEntryDto? = null,
)

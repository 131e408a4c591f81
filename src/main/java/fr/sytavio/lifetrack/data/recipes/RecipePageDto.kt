/*
 * Serializable recipe page: absent items decode as an empty list, absent total as zero.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.Serializable

@Serializable
data class RecipePageDto(
    val items: List<RecipeDto> = emptyList(),
    val total: Int = 0,
)

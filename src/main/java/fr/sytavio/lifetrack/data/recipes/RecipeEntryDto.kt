package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.Serializable

/**
 * Both fields are optional in the payload, so both are nullable rather than required.
 */
@Serializable
data class RecipeEntryDto(
  val id: Long? = null,
  val kcal: Double? = null,
)

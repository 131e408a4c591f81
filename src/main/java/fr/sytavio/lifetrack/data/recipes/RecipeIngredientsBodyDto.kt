/*
 * Serializable wrapper that puts a list of ingredient-creation entries under one ingredients
 * field.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.Serializable

@Serializable
data class RecipeIngredientsBodyDto(val ingredients: List<RecipeIngredientCreateDto>)

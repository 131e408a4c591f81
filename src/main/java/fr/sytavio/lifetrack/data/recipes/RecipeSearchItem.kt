/*
 * Holds one recipe's summary as an immutable value; energy and nutrition score may be absent.
 */
package fr.sytavio.lifetrack.data.recipes

import fr.sytavio.lifetrack.data.nutriscore.NutriScore

/**
 * Generated equality compares all eight fields, not just id.
 */
data class RecipeSearchItem(
    val id: Long,
    val name: String,
    val author: RecipeAuthor,
    val ownedByMe: Boolean,
    val visibility: RecipeVisibility,
    val kcalPer100g: Double?,
    val nutriscore: NutriScore?,
    val useCount: Int,
)

package fr.sytavio.lifetrack.data.recipes

/**
 * Brouillon d'une ligne d'ingrédient de recette.
 *
 * Les valeurs nutritionnelles (suffixe `100`) sont exprimées pour 100 unités de la ligne.
 */
data class RecipeIngredientDraft(
    val foodItemId: Long? = null,
    val name: String? = null,
    val brand: String? = null,
    val quantity: Double,
    val unit: String = "g",
    val quantityIsCooked: Boolean? = null,
    val kcal100: Double? = null,
    val protein100: Double? = null,
    val carbs100: Double? = null,
    val sugar100: Double? = null,
    val fat100: Double? = null,
    val satFat100: Double? = null,
    val fiber100: Double? = null,
    val salt100: Double? = null,
)

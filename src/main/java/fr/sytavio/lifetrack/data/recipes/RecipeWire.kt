package fr.sytavio.lifetrack.data.recipes

/** Libellés de repli quand aucun nom n'est fourni. */
private const val UNKNOWN_AUTHOR = "Quelqu'un"
private const val UNNAMED = "Sans nom"

/** Draft UI → DTO d'écriture (nom et marque vides ramenés à null). */
fun RecipeIngredientDraft.toCreateDto(): RecipeIngredientCreateDto = RecipeIngredientCreateDto(
    foodItemId = foodItemId,
    name = name?.trim()?.takeIf { it.isNotBlank() },
    brand = brand?.trim()?.takeIf { it.isNotBlank() },
    quantity = quantity,
    unit = unit,
    quantityIsCooked = quantityIsCooked,
    kcal100 = kcal100,
    protein100 = protein100,
    carbs100 = carbs100,
    sugar100 = sugar100,
    fat100 = fat100,
    satFat100 = satFat100,
    fiber100 = fiber100,
    salt100 = salt100,
)

/** Coefficient → "×1,5" (virgule française) ou "×2" si entier. */
fun formatScale(value: Double): String {
    // Rounds to two decimals first, so 1.499 prints ×1,5 and 1.999 prints ×2.
    val rounded = Math.round(value * 100.0) / 100.0
    // The whole-number test runs on the rounded value, so output like ×2,0 never appears.
    return if (rounded == rounded.toLong().toDouble()) "×${rounded.toLong()}"
    else "×${rounded.toString().replace('.', ',')}"
}

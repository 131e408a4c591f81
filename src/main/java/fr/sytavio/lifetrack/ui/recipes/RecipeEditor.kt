package fr.sytavio.lifetrack.ui.recipes

import fr.sytavio.lifetrack.data.recipes.Recipe
import fr.sytavio.lifetrack.data.recipes.RecipeDraft
import fr.sytavio.lifetrack.data.recipes.StoredRecipeDraft
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.ui.foods.formatAmount

/**
 * The recipe composer: the researcher names the dish, types its note and — optionally —
 * its typical batch weight and its fruit & vegetable share, and builds the ingredient list.
 *
 * This is plain data. The screen paints this and reads it back.
 */
data class RecipeEditor(
    /** null when the researcher composes a new recipe; carried back onto the saved row. */
    val recipeId: Long? = null,
    val name: String = "",
    val note: String = "",
    val batchWeightText: String = "",
    val fvlText: String = "",
    val ingredients: List<EditorIngredient> = emptyList(),
    /** The ingredient door waiting to be opened. null when nothing is being added. */
    val picking: IngredientDoor? = null,
    /** Which ingredient row is open. null = none open. */
    val editingIndex: Int? = null,
    val saving: Boolean = false,
    val restored: Boolean = false,
) {
    val isNew: Boolean get() = recipeId == null
    /**
     * Only a non-blank name is required; a recipe with no ingredients can still be saved. A second
     * save is refused while one is in flight.
     */
    val canSave: Boolean get() = !saving && name.isNotBlank()

    /** Typical batch weight in grams, parsed from [batchWeightText]. */
    val batchWeightG: Double? get() = FoodMath.parseQuantity(batchWeightText)

    /** The fruit & vegetable share, or null when it doesn't parse or lies outside [0, MAX_FVL]. */
    val fvlPercent: Double?
        get() = FoodMath.parseQuantity(fvlText)?.takeIf { it in 0.0..MAX_FVL }

    /** The sum of the ingredient quantities; unusable quantities count as zero. */
    val ingredientsWeightG: Double
        get() = ingredients.sumOf { it.quantityValue ?: 0.0 }

    /** An ml quantity is a volume, not a mass, so [ingredientsWeightG] is then only approximate. */
    val weightIsApproximate: Boolean
        get() = ingredients.any { it.unit.equals("ml", ignoreCase = true) }

    /**
     * An FVL outside [0, MAX_FVL] is saved as null, and a blank note as null. Ingredients whose
     * own toDraft gives null are dropped rather than failing the save.
     */
    fun toDraft() = RecipeDraft(
        name = name.trim(),
        note = note.trim().ifBlank { null },
        typicalBatchWeightG = batchWeightG,
        fvlPercent = fvlPercent,
        ingredients = ingredients.mapNotNull { it.toDraft() },
    )

    /**
     * Keeps the raw, untrimmed text, including numbers that don't parse, so a restored draft shows
     * exactly what was typed. toDraft, by contrast, trims and discards what doesn't parse.
     */
    fun toStored() = StoredRecipeDraft(
        recipeId = recipeId,
        name = name,
        note = note,
        batchWeight = batchWeightText,
        fvlPercent = fvlText,
        ingredients = ingredients.map { it.toStored() },
    )

    companion object {
        /** FVL is a figure in [0, 100]. */
        const val MAX_FVL = 100.0

        /** Opens the composer filled with what the researcher had typed, as stored. */
        fun of(stored: StoredRecipeDraft): RecipeEditor {
            // restored follows the stored draft's isWorthRestoring, not merely the fact that a
            // draft was stored.
            return RecipeEditor(
                recipeId = stored.recipeId,
                name = stored.name,
                note = stored.note,
                batchWeightText = stored.batchWeight,
                fvlText = stored.fvlPercent,
                ingredients = stored.ingredients.map { EditorIngredient.of(it) },
                restored = stored.isWorthRestoring,
            )
        }

        /** Opens the composer filled with an existing recipe. */
        fun of(recipe: Recipe) = RecipeEditor(
            recipeId = recipe.id,
            name = recipe.name,
            note = recipe.note ?: "",
            batchWeightText = recipe.typicalBatchWeightG?.let(::formatAmount) ?: "",
            fvlText = recipe.fvlPercent?.let(::formatAmount) ?: "",
            ingredients = recipe.ingredients.map {
                // Quantities pass through formatAmount, so the field shows the formatted figure,
                // not the text first typed.
                EditorIngredient(
                    foodItemId = it.foodItemId,
                    name = it.name,
                    brand = it.brand,
                    quantityText = formatAmount(it.quantity),
                    unit = it.unit,
                    quantityIsCooked = it.quantityIsCooked,
                )
            },
        )
    }
}

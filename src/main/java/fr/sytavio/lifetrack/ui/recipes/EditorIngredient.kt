/*
 * Holds one editable ingredient row of a recipe and converts it between three shapes. Rows enter
 * either from storage through of(stored) or from the food picker through of(picked), and the user
 * then edits quantityText. toStored writes every field back unchanged, so a row that does not
 * parse can still be kept. toDraft is the stricter path: it needs a positive parsed quantity and
 * drops per-100 values when a food id is set.
 */
package fr.sytavio.lifetrack.ui.recipes

import fr.sytavio.lifetrack.data.recipes.RecipeIngredientDraft
import fr.sytavio.lifetrack.data.recipes.StoredIngredient
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.ui.foods.PickedFood
import fr.sytavio.lifetrack.ui.foods.formatAmount

/**
 * One ingredient row of the recipe editor — the form's working model.
 *
 * It mirrors [StoredIngredient], keeping the quantity as the text the user
 * typed, and shows the row's kcal live under it.
 */
data class EditorIngredient(
    /** `null` = free text, no food resolved. */
    val foodItemId: Long? = null,
    val name: String,
    val brand: String? = null,
    val quantityText: String,
    val unit: String = "g",
    val quantityIsCooked: Boolean? = null,
    val kcal100: Double? = null,
    val protein100: Double? = null,
    val carbs100: Double? = null,
    val fat100: Double? = null,
    val fiber100: Double? = null,
    val sugar100: Double? = null,
    val satFat100: Double? = null,
    val salt100: Double? = null,
) {
    /**
     * Re-parsed from the text on every read, so it always follows the latest edit; previewKcal
     * builds on it, e.g. kcal100 200 with a quantity that parses to 150 gives 200 × 150 / 100 =
     * 300 kcal.
     */
    val quantityValue: Double? get() = FoodMath.parseQuantity(quantityText)

    /** The row's own logged kcal, live under the row — "what this adds". */
    val previewKcal: Double?
        get() = kcal100?.let { c -> quantityValue?.let { c * it / 100.0 } }

    /** Null while the quantity does not parse or is not positive — the row is not savable yet. */
    fun toDraft(): RecipeIngredientDraft? {
        // An unparsed, zero or negative quantity returns null here, so "0" or an empty field
        // leaves no draft.
        val quantity = quantityValue?.takeIf { it > 0.0 } ?: return null
        // A set foodItemId marks the row as resolved; the draft then carries only the id, and each
        // per-100 field below becomes null.
        val resolved = foodItemId != null
        // The name and brand are trimmed, and a blank result becomes null, so a whitespace-only
        // name reaches the draft as null rather than as an empty string.
        return RecipeIngredientDraft(
            foodItemId = foodItemId,
            name = name.trim().takeIf { it.isNotBlank() },
            brand = brand?.trim()?.takeIf { it.isNotBlank() },
            quantity = quantity,
            unit = unit,
            quantityIsCooked = quantityIsCooked,
            // Only rows without a resolved food carry their own per-100 values.
            kcal100 = kcal100.takeIf { !resolved },
            protein100 = protein100.takeIf { !resolved },
            carbs100 = carbs100.takeIf { !resolved },
            sugar100 = sugar100.takeIf { !resolved },
            fat100 = fat100.takeIf { !resolved },
            satFat100 = satFat100.takeIf { !resolved },
            fiber100 = fiber100.takeIf { !resolved },
            salt100 = salt100.takeIf { !resolved },
        )
    }

    /** The persisted shape, verbatim. */
    fun toStored(): StoredIngredient =
        StoredIngredient(
            foodItemId = foodItemId,
            name = name,
            brand = brand,
            quantity = quantityText,
            unit = unit,
            quantityIsCooked = quantityIsCooked,
            kcal100 = kcal100,
            protein100 = protein100,
            carbs100 = carbs100,
            fat100 = fat100,
            fiber100 = fiber100,
            sugar100 = sugar100,
            satFat100 = satFat100,
            salt100 = salt100,
        )

    /**
     * Both factories copy every per-100 field directly, so a row keeps its nutrient values in the
     * editor whether or not a food id is set.
     */
    companion object {
        // The inverse of toStored, field for field, so storing and reloading a row returns the
        // same text the user typed.
        fun of(stored: StoredIngredient): EditorIngredient =
            EditorIngredient(
                foodItemId = stored.foodItemId,
                name = stored.name,
                brand = stored.brand,
                quantityText = stored.quantity,
                unit = stored.unit,
                quantityIsCooked = stored.quantityIsCooked,
                kcal100 = stored.kcal100,
                protein100 = stored.protein100,
                carbs100 = stored.carbs100,
                fat100 = stored.fat100,
                fiber100 = stored.fiber100,
                sugar100 = stored.sugar100,
                satFat100 = stored.satFat100,
                salt100 = stored.salt100,
            )

        // The picked amount becomes text through formatAmount, the unit's wire string becomes the
        // unit, and weighedCooked sets quantityIsCooked.
        fun of(picked: PickedFood): EditorIngredient =
            EditorIngredient(
                foodItemId = picked.product.foodItemId,
                name = picked.product.name,
                brand = picked.product.brand,
                quantityText = formatAmount(picked.quantity),
                unit = picked.product.unit.wire,
                quantityIsCooked = picked.weighedCooked,
                kcal100 = picked.product.kcal100,
                protein100 = picked.product.protein100,
                carbs100 = picked.product.carbs100,
                fat100 = picked.product.fat100,
                fiber100 = picked.product.fiber100,
                sugar100 = picked.product.sugar100,
                satFat100 = picked.product.satFat100,
                salt100 = picked.product.salt100,
            )
    }
}

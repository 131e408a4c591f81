/*
 * Turns a recent journal entry or a custom product draft into a FoodProduct marked custom, and
 * merges a photographed nutrition label into the custom food form. Recent entries hold totals for
 * one quantity, so they are scaled back to per-100 values. The label merge keeps any field the
 * column lacks.
 */
package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.data.foods.RecentFood
import fr.sytavio.lifetrack.sync.food.CustomProductDraft
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.sync.food.ocr.LabelColumn
import fr.sytavio.lifetrack.sync.food.ocr.LabelNutrient
import fr.sytavio.lifetrack.sync.food.ocr.LabelReading

/** Builds a [FoodProduct] from a recent food, scaling its values back to per-100 amounts. */
internal fun RecentFood.toProduct(): FoodProduct {
    // A rejected quantity falls back to 100, so values pass through unchanged apart from rounding.
    val q = FoodMath.sanitizeQuantity(quantity) ?: 100.0
    // Example: 250 kcal logged for 50 g gives 250 × 100 / 50 = 500.0 per 100.
    fun per100(value: Double?): Double? =
        if (value == null || q <= 0.0) null else FoodMath.round1(value * 100.0 / q)
    return FoodProduct(
        name = name, brand = brand,
        kcal100 = per100(kcal), protein100 = per100(proteinG),
        carbs100 = per100(carbsG), fat100 = per100(fatG),
        lastQuantityG = q, unit = FoodUnit.fromWire(unit),
        lastMeal = meal, source = "custom",
    )
}

internal fun CustomProductDraft.toLocalProduct() = FoodProduct(
    barcode = barcode,
    name = name,
    brand = brand,
    kcal100 = kcal100,
    protein100 = protein100,
    carbs100 = carbs100,
    sugar100 = sugar100,
    fat100 = fat100,
    satFat100 = satFat100,
    fiber100 = fiber100,
    salt100 = salt100,
    servingSizeG = servingSizeG,
    unit = unit,
    source = "custom",
)

/**
 * A column holding fewer nutrient values than this makes the form PARTIAL.
 */
private const val COMPLETE_DECLARATION = 6

fun CustomFoodForm.applying(
    column: LabelColumn,
    reading: LabelReading,
    photoPath: String?,
): CustomFoodForm {
    // Keeps the field's current text when the column has no value for this nutrient.
    fun text(nutrient: LabelNutrient, current: String): String =
        column[nutrient]?.let { it.amount.fieldText() } ?: current
    // The notes are rebuilt from this reading alone, so notes from an earlier scan are dropped.
    val notes = buildSet {
        if (column.energyFromKilojoules) add(LabelNote.ENERGY_FROM_KILOJOULES)
        if (reading.perServingOnly) add(LabelNote.PER_SERVING_ONLY)
        if (column.values.size < COMPLETE_DECLARATION) add(LabelNote.PARTIAL)
    }
    // The details section opens when the merged form has details, and an already open section
    // stays open.
    return copy(
        kcal100 = text(LabelNutrient.ENERGY, kcal100),
        protein100 = text(LabelNutrient.PROTEIN, protein100),
        carbs100 = text(LabelNutrient.CARBS, carbs100),
        fat100 = text(LabelNutrient.FAT, fat100),
        fiber100 = text(LabelNutrient.FIBER, fiber100),
        sugar100 = text(LabelNutrient.SUGAR, sugar100),
        satFat100 = text(LabelNutrient.SAT_FAT, satFat100),
        salt100 = text(LabelNutrient.SALT, salt100),
        servingSize = reading.servingSizeG?.fieldText() ?: servingSize,
        unit = reading.unit ?: unit,
        photoPath = photoPath,
        labelNotes = notes,
    ).let { it.copy(detailsExpanded = it.detailsExpanded || it.hasDetails) }
}

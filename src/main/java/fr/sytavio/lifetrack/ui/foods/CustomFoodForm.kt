package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.data.nutriscore.NutriScale
import fr.sytavio.lifetrack.sync.food.CustomProductDraft
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.FoodUnit

/**
 * Everything the user can type on the "define your own food" form, as one immutable value.
 *
 * Fields are kept as the typed text; parsed numbers are a derived view, so a half typed value
 * ("5.") is still editable state.
 */
data class CustomFoodForm(
    /** Barcode of the product the form is for, or null when there is none. */
    val barcode: String? = null,
    /** The food being edited, or null when the form creates a new one. */
    val foodItemId: Long? = null,
    val name: String = "",
    val brand: String = "",
    val unit: FoodUnit = FoodUnit.GRAM,
    /** Values per [unit]: kcal is required to submit, the others are optional. */
    val kcal100: String = "",
    val protein100: String = "",
    val carbs100: String = "",
    val fat100: String = "",
    val fiber100: String = "",
    val sugar100: String = "",
    val satFat100: String = "",
    val salt100: String = "",
    val servingSize: String = "",
    val nutriscoreScale: NutriScale = NutriScale.GENERAL,
    /** Percent fruit/veg/legume, blank = unknown. */
    val fvlPercent: String = "",
    /** Whether sweeteners are present; only asked for the BEVERAGE scale. */
    val hasSweeteners: Boolean = false,
    /** Whether the optional details section is unfolded. */
    val detailsExpanded: Boolean = false,
    /** Path of the snapped label photo, if any. */
    val photoPath: String? = null,
    /** Reading issues flagged on this food. */
    val labelNotes: Set<LabelNote> = emptySet(),
    val submitting: Boolean = false,
) {
    /**
     * Parsed on every read from the typed kcal text. Null keeps canSubmit false, and toDraft then
     * sends 0.0 in its place.
     */
    val parsedKcal: Double? get() = FoodMath.parseQuantity(kcal100)

    /** A name + a parseable calorie figure, and no submission in progress. */
    val canSubmit: Boolean get() = name.isNotBlank() && parsedKcal != null && !submitting

    /**
     * Editing depends only on foodItemId, because a new food may still carry a barcode.
     */
    val isEditing: Boolean get() = foodItemId != null

    /** True when any optional detail field holds a value or sweeteners are flagged. */
    val hasDetails: Boolean
        get() = listOf(sugar100, satFat100, salt100, servingSize, fvlPercent).any(String::isNotBlank) ||
            hasSweeteners

    /** Only the BEVERAGE scale asks whether sweeteners are present. */
    val asksAboutSweeteners: Boolean get() = nutriscoreScale == NutriScale.BEVERAGE

    /**
     * The raw typed text behind one field, so a single handler can serve every text input. Unit,
     * scale and the boolean flags are not reachable here.
     */
    fun value(field: CustomField): String = when (field) {
        CustomField.NAME -> name
        CustomField.BRAND -> brand
        CustomField.KCAL -> kcal100
        CustomField.PROTEIN -> protein100
        CustomField.CARBS -> carbs100
        CustomField.FAT -> fat100
        CustomField.FIBER -> fiber100
        CustomField.SUGAR -> sugar100
        CustomField.SAT_FAT -> satFat100
        CustomField.SALT -> salt100
        CustomField.SERVING -> servingSize
        CustomField.FVL -> fvlPercent
    }

    /**
     * Returns a new form with just that field replaced, so callers must keep the result. It must
     * stay in step with value(): both are exhaustive whens, so a new CustomField entry won't
     * compile until both handle it.
     */
    fun with(field: CustomField, value: String): CustomFoodForm = when (field) {
        CustomField.NAME -> copy(name = value)
        CustomField.BRAND -> copy(brand = value)
        CustomField.KCAL -> copy(kcal100 = value)
        CustomField.PROTEIN -> copy(protein100 = value)
        CustomField.CARBS -> copy(carbs100 = value)
        CustomField.FAT -> copy(fat100 = value)
        CustomField.FIBER -> copy(fiber100 = value)
        CustomField.SUGAR -> copy(sugar100 = value)
        CustomField.SAT_FAT -> copy(satFat100 = value)
        CustomField.SALT -> copy(salt100 = value)
        CustomField.SERVING -> copy(servingSize = value)
        CustomField.FVL -> copy(fvlPercent = value)
    }

    /**
     * Parsed submission. Blank optional fields become null, an unparseable kcal becomes 0, an FVL
     * outside its 0..100 percent range is dropped, and sweeteners are only reported when present.
     */
    fun toDraft(): CustomProductDraft = CustomProductDraft(
        barcode = barcode,
        name = name.trim(),
        brand = brand.trim().ifBlank { null },
        kcal100 = parsedKcal ?: 0.0,
        protein100 = FoodMath.parseQuantity(protein100),
        carbs100 = FoodMath.parseQuantity(carbs100),
        sugar100 = FoodMath.parseQuantity(sugar100),
        fat100 = FoodMath.parseQuantity(fat100),
        satFat100 = FoodMath.parseQuantity(satFat100),
        fiber100 = FoodMath.parseQuantity(fiber100),
        salt100 = FoodMath.parseQuantity(salt100),
        unit = unit,
        servingSizeG = FoodMath.parseQuantity(servingSize),
        nutriscoreScale = nutriscoreScale,
        fvlPercent = FoodMath.parseQuantity(fvlPercent)?.takeIf { it in 0.0..MAX_FVL },
        hasSweeteners = if (hasSweeteners) true else null,
    )

    /**
     * MAX_FVL is the upper bound toDraft checks, so an FVL of 120 is sent as null rather than
     * clamped.
     */
    companion object {
        /**
         * Rebuilds the form for an existing food, prefilling every value and unfolding the details
         * section only when some of it is filled.
         */
        fun of(product: FoodProduct): CustomFoodForm {
            // A missing scale falls back to GENERAL, and only an explicit true sets sweeteners,
            // matching toDraft, which reports null rather than false.
            val base = CustomFoodForm(
                barcode = product.barcode,
                foodItemId = product.foodItemId,
                name = product.name,
                brand = product.brand.orEmpty(),
                unit = product.unit,
                kcal100 = product.kcal100.fieldText(),
                protein100 = product.protein100.fieldText(),
                carbs100 = product.carbs100.fieldText(),
                fat100 = product.fat100.fieldText(),
                fiber100 = product.fiber100.fieldText(),
                sugar100 = product.sugar100.fieldText(),
                satFat100 = product.satFat100.fieldText(),
                salt100 = product.salt100.fieldText(),
                servingSize = product.servingSizeG.fieldText(),
                nutriscoreScale = product.nutriscoreScale ?: NutriScale.GENERAL,
                fvlPercent = product.fvlPercent.fieldText(),
                hasSweeteners = product.hasSweeteners == true,
            )
            // hasDetails is read from the prefilled base, so a food with only a sugar figure or a
            // serving size opens with the details section unfolded, and one with none stays
            // folded.
            return base.copy(detailsExpanded = base.hasDetails)
        }

        /** Upper bound of the FVL percent. */
        const val MAX_FVL = 100.0
    }
}

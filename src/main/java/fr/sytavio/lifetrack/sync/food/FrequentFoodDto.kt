package fr.sytavio.lifetrack.sync.food

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row of the food screen's "frequent foods" shortcut list, as sent by the
 * server. [toFrequentFood] maps it to the app's [FrequentFood] model.
 */
@Serializable
data class FrequentFoodDto(
    val name: String = "",
    val brand: String? = null,
    val unit: String? = null,
    val quantity: Double? = null,
    val kcal: Double? = null,
    @SerialName("protein_g") val proteinG: Double? = null,
    @SerialName("carbs_g") val carbsG: Double? = null,
    @SerialName("fat_g") val fatG: Double? = null,
    val meal: String? = null,
    @SerialName("last_eaten_at") val lastEatenAt: String? = null,
    @SerialName("use_count") val useCount: Int = 0,
    val barcode: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("source_id") val sourceId: String? = null,
    @SerialName("food_item_id") val foodItemId: Long? = null,
    @SerialName("favorite_id") val favoriteId: Long? = null,
    @SerialName("quantity_is_cooked") val quantityIsCooked: Boolean? = null,
    @SerialName("energy_kcal_100g") val kcal100: Double? = null,
    @SerialName("protein_g_100g") val protein100: Double? = null,
    @SerialName("carbs_g_100g") val carbs100: Double? = null,
    @SerialName("fat_g_100g") val fat100: Double? = null,
    @SerialName("serving_size_g") val servingSizeG: Double? = null,
) {
    /**
     * sourceId is used only when barcode is null. A blank barcode ends as null without trying
     * sourceId.
     */
    fun toFrequentFood(): FrequentFood {
        // The last logged portion, 100 when missing or invalid.
        val portion = FoodMath.sanitizeQuantity(quantity) ?: 100.0
        // Per-100g values: prefer the server's own *_100g values when present;
        // otherwise derive them from the portion.
        val barcode = (barcode ?: sourceId)?.takeIf { it.isNotBlank() }
        // The local barcode hides the property, so the source check reads the raw field through
        // this.barcode. A blank barcode string therefore still counts as "off".
        return FrequentFood(
            product = FoodProduct(
                barcode = barcode,
                foodItemId = foodItemId,
                name = name.trim().ifBlank { "?" },
                brand = brand?.trim()?.takeIf { it.isNotBlank() },
                kcal100 = kcal100 ?: per100(kcal, portion),
                protein100 = protein100 ?: per100(proteinG, portion),
                carbs100 = carbs100 ?: per100(carbsG, portion),
                fat100 = fat100 ?: per100(fatG, portion),
                servingSizeG = FoodMath.sanitizeQuantity(servingSizeG),
                unit = FoodUnit.fromWire(unit),
                lastQuantityG = portion,
                lastMeal = Meal.fromWire(meal),
                // A barcode or source id means a catalogue item; otherwise it is custom.
                source = if (this.barcode != null || sourceId != null) "off" else "custom",
                imageUrl = imageUrl?.trim()?.takeIf { it.isNotBlank() },
            ),
            usualQuantity = portion,
            usualMeal = Meal.fromWire(meal),
            usualWeighedCooked = if (foodItemId == null) null else quantityIsCooked, // only kept for library items
            useCount = useCount,
            lastEatenAt = parseInstantLenient(lastEatenAt),
            favoriteId = favoriteId,
        )
    }

    /**
     * Returns null when either the value or the portion is missing, and when the portion is zero
     * or negative, so that no division by zero happens. Example: 250 kcal for a 150 g portion
     * gives 250 × 100 / 150 ≈ 166.67 before FoodMath.round1.
     */
    private fun per100(portionValue: Double?, portion: Double): Double? =
        if (portionValue == null || portion <= 0.0) null
        else FoodMath.round1(portionValue * 100.0 / portion)
}

package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.data.nutriscore.NutriScale
import fr.sytavio.lifetrack.data.nutriscore.asNutriScore
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Alimento tal como viaja con el servidor; los valores nutricionales son por 100 g.
 */
@Serializable
data class FoodItemDto(
    val id: Long? = null,
    val source: String = "off",
    @SerialName("source_id") val sourceId: String? = null,
    val barcode: String? = null,
    val name: String = "",
    val brand: String? = null,
    @SerialName("energy_kcal_100g") val kcal100: Double? = null,
    @SerialName("protein_g_100g") val protein100: Double? = null,
    @SerialName("carbs_g_100g") val carbs100: Double? = null,
    @SerialName("sugar_g_100g") val sugar100: Double? = null,
    @SerialName("fat_g_100g") val fat100: Double? = null,
    @SerialName("sat_fat_g_100g") val satFat100: Double? = null,
    @SerialName("fiber_g_100g") val fiber100: Double? = null,
    @SerialName("salt_g_100g") val salt100: Double? = null,
    @SerialName("serving_size_g") val servingSizeG: Double? = null,
    val unit: String? = null,
    @SerialName("package_quantity") val packageQuantity: Double? = null,
    @SerialName("last_quantity") val lastQuantity: Double? = null,
    @SerialName("last_meal") val lastMeal: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val portions: List<PortionOptionDto> = emptyList(),
    val nutriscore: JsonElement? = null,
    @SerialName("nutriscore_scale") val nutriscoreScale: String? = null,
    @SerialName("fvl_percent") val fvlPercent: Double? = null,
    @SerialName("has_sweeteners") val hasSweeteners: Boolean? = null,
    val cooking: JsonElement? = null,
) {
    /** El código de barras se toma de [barcode], luego de [sourceId] y por último de [fallbackBarcode]. */
    fun toProduct(fallbackBarcode: String? = null): FoodProduct = FoodProduct(
        barcode?.ifBlank { null } ?: sourceId?.ifBlank { null } ?: fallbackBarcode,
        id,
        name.trim().ifBlank { "?" },
        brand?.trim()?.takeIf { it.isNotBlank() },
        kcal100,
        protein100,
        carbs100,
        sugar100,
        fat100,
        satFat100,
        fiber100,
        salt100,
        FoodUnit.fromWire(unit),
        FoodMath.sanitizeQuantity(servingSizeG),
        FoodMath.sanitizeQuantity(packageQuantity),
        FoodMath.sanitizeQuantity(lastQuantity),
        Meal.fromWire(lastMeal),
        source.ifBlank { "off" },
        imageUrl?.trim()?.takeIf { it.isNotBlank() },
        portions.mapNotNull { it.toPortion() },
        nutriscore?.asNutriScore(),
        NutriScale.fromWire(nutriscoreScale),
        fvlPercent,
        hasSweeteners,
        cooking?.asCooking(),
    )
}

package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.data.nutriscore.NutriScale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire shape of a custom product. [barcode] may be null.
 *
 * Nutrient values are keyed per 100 g on the wire; [unit] defaults to
 * [FoodUnit.GRAM] and [nutriscoreScale] to [NutriScale.GENERAL].
 */
@Serializable
data class CustomProductDto(
    val barcode: String? = null,
    val name: String,
    val brand: String? = null,
    @SerialName("energy_kcal_100g") val kcal100: Double,
    @SerialName("protein_g_100g") val protein100: Double? = null,
    @SerialName("carbs_g_100g") val carbs100: Double? = null,
    @SerialName("sugar_g_100g") val sugar100: Double? = null,
    @SerialName("fat_g_100g") val fat100: Double? = null,
    @SerialName("sat_fat_g_100g") val satFat100: Double? = null,
    @SerialName("fiber_g_100g") val fiber100: Double? = null,
    @SerialName("salt_g_100g") val salt100: Double? = null,
    @SerialName("serving_size_g") val servingSizeG: Double? = null,
    val unit: String = FoodUnit.GRAM.wire,
    @SerialName("nutriscore_scale") val nutriscoreScale: String = NutriScale.GENERAL.wire,
    @SerialName("fvl_percent") val fvlPercent: Double? = null,
    @SerialName("has_sweeteners") val hasSweeteners: Boolean? = null,
)

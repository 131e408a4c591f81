package fr.sytavio.lifetrack.data.journal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** One meal of the day: its totals, its entries and its raw Nutri-Score. */
@Serializable
data class MealTotalsDto(
    val meal: String = "",
    val kcal: Double? = null,
    @SerialName("protein_g") val proteinG: Double? = null,
    @SerialName("carbs_g") val carbsG: Double? = null,
    @SerialName("fat_g") val fatG: Double? = null,
    val entries: List<FoodEntryReadDto> = emptyList(),
    val nutriscore: JsonElement? = null,
)

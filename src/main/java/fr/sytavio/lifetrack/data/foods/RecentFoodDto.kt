package fr.sytavio.lifetrack.data.foods

import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Un aliment récemment consommé.
 *
 * [meal]/[lastEatenAt] sont nullables : une ligne sans ces champs ne doit pas
 * casser le parse — cf [toRecentFood], qui ne plante jamais non plus
 * sur un `unit` ou `name` [blank].
 */
@Serializable
data class RecentFoodDto(
    val name: String = "",
    val brand: String? = null,
    val unit: String = "g",
    val quantity: Double? = null,
    val kcal: Double? = null,
    @SerialName("protein_g")
    val proteinG: Double? = null,
    @SerialName("carbs_g")
    val carbsG: Double? = null,
    @SerialName("fat_g")
    val fatG: Double? = null,
    /** Créneau du dernier repas, au format wire. */
    val meal: String? = null,
    /** Quand il a été mangé pour la dernière fois (ISO-8601). */
    @SerialName("last_eaten_at")
    val lastEatenAt: String? = null,
) {
    /**
     * Convertit en [RecentFood] : un nom [blank] retombe sur "Sans nom", une
     * marque vide sur null, une unité vide sur "g", une quantité absente sur 100
     * et des kcal absentes sur 0.
     */
    fun toRecentFood(): RecentFood = RecentFood(
        name = name.trim().ifBlank { "Sans nom" },
        brand = brand?.trim()?.ifBlank { null },
        quantity = quantity ?: 100.0,
        unit = unit.ifBlank { "g" },
        kcal = kcal ?: 0.0,
        proteinG = proteinG,
        carbsG = carbsG,
        fatG = fatG,
        meal = Meal.fromWire(meal),
        lastEatenAt = parseInstantLenient(lastEatenAt),
    )
}

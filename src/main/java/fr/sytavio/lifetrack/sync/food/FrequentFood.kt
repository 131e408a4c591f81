package fr.sytavio.lifetrack.sync.food

import java.time.Instant

/** "Mes aliments" : produits souvent consommés. */
data class FrequentFood(
    val product: FoodProduct,
    val usualQuantity: Double,
    val usualMeal: Meal?,
    /** Indication « pesé cuit » habituelle, null si inconnue. */
    val usualWeighedCooked: Boolean? = null,
    /** Nombre de fois saisi. */
    val useCount: Int = 0,
    val lastEatenAt: Instant? = null,
    /** Non-null si l'entrée existe dans le carnet des favoris. */
    val favoriteId: Long? = null,
)

package fr.sytavio.lifetrack.sync.food

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for quick-logging a food entry.
 */
@Serializable
data class QuickLogRequestDto(
    @SerialName("external_id") val externalId: String,
    val meal: String,
    val quantity: Double,
    val unit: String,
    @SerialName("eaten_at") val eatenAt: String? = null,
    val barcode: String? = null,
    @SerialName("food_item_id") val foodItemId: Long? = null,
    @SerialName("favorite_id") val favoriteId: Long? = null,
    @SerialName("weighed_cooked") val weighedCooked: Boolean? = null,
)

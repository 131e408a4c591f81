package fr.sytavio.lifetrack.sync.food

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Réponse de la mise à jour d'un produit custom : produit, entrées liées et URL de relance. */
@Serializable
data class CustomProductUpdateDto(
    val food: FoodItemDto = FoodItemDto(),
    @SerialName("linked_entries") val linkedEntries: Int = 0,
    @SerialName("recompute_endpoint") val recomputeEndpoint: String? = null,
)

package fr.sytavio.lifetrack.sync.food

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Réponse à la suppression d'un produit custom, avec le nombre d'entrées
 * détachées (`detachedEntries`).
 */
@Serializable
data class CustomProductDeletionDto(
    val deleted: Boolean = true,
    @SerialName("detached_entries")
    val detachedEntries: Int = 0,
)

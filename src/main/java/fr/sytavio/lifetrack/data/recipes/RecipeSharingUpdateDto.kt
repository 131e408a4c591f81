/*
 * Serializable request body carrying only the always_share flag for a sharing update.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecipeSharingUpdateDto(
    @SerialName("always_share") val alwaysShare: Boolean,
)

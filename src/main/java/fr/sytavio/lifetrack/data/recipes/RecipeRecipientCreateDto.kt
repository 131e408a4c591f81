/*
 * Serializable recipe recipient: an identifier or a user_id, each optional and null by default.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecipeRecipientCreateDto(
    val identifier: String? = null,
    @SerialName("user_id") val userId: Long? = null,
)

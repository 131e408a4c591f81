/*
 * Holds a recipe's visibility block as deserialized from the backend, with defaults for missing
 * keys, and turns it into the domain RecipeVisibility by trimming its strings and mapping each
 * share target.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Bloc `visibility` d'une recette tel que reçu du backend.
 */
@Serializable
data class RecipeVisibilityDto(
    val scope: String = RecipeVisibility.SCOPE_PRIVATE,

    val label: String = "",

    val detail: String? = null,

    @SerialName("shared_with")
    val sharedWith: List<RecipeShareTargetDto> = emptyList(),
) {
    /**
     * A blank scope falls back to private, so "  " yields private; a detail that is blank after
     * trimming becomes null, while the label is only trimmed.
     */
    fun toVisibility(): RecipeVisibility = RecipeVisibility(
        scope = scope.trim().ifBlank { RecipeVisibility.SCOPE_PRIVATE },
        label = label.trim(),
        detail = detail?.trim()?.takeIf { it.isNotBlank() },
        sharedWith = sharedWith.map { it.toTarget() },
    )
}

package fr.sytavio.lifetrack.data.recipes

/**
 * Visibilité d'une recette : scope, libellé, détail et destinataires du partage.
 */
data class RecipeVisibility(
    val scope: String,
    val label: String,
    val detail: String?,
    val sharedWith: List<RecipeShareTarget>,
) {
    /**
     * Exact, case-sensitive match, so the private and instance scopes leave both isShared and
     * isReceived false.
     */
    val isShared: Boolean get() = scope == SCOPE_SHARED
    val isReceived: Boolean get() = scope == SCOPE_RECEIVED

    companion object {
        const val SCOPE_PRIVATE = "private"
        const val SCOPE_SHARED = "shared"
        const val SCOPE_RECEIVED = "received"
        const val SCOPE_INSTANCE = "instance"

        /** Défaut (privé, sans libellé ni partage). */
        val UNKNOWN = RecipeVisibility(SCOPE_PRIVATE, "", null, emptyList())
    }
}

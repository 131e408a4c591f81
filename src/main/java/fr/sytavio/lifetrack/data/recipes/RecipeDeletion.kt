package fr.sytavio.lifetrack.data.recipes

/**
 * L'issue d'une suppression de recette.
 */
sealed interface RecipeDeletion {
    /** Supprimée. */
    data object Deleted : RecipeDeletion

    /** Encore référencée par [linkedEntries] entrées. */
    data class StillUsed(val linkedEntries: Int, val message: String) : RecipeDeletion

    /** Utilisée par d'autres personnes. */
    data class UsedByOthers(val message: String) : RecipeDeletion

    /** Échec de la suppression. */
    data class Failed(val message: String) : RecipeDeletion
}

package fr.sytavio.lifetrack.data.recipes

sealed interface RecipeWriteResult {
    /** Recette persistée. */
    data class Saved(val recipe: Recipe) : RecipeWriteResult

    /**
     * A refusal carries a message to show; code and copyEndpoint are optional and default to null.
     */
    data class Refused(
        val message: String,
        val code: String? = null,
        /** Endpoint de copie associé au refus, s'il y en a un. */
        val copyEndpoint: String? = null,
    ) : RecipeWriteResult

    companion object {
        /** Code d'erreur d'une recette dont l'utilisateur n'est pas l'auteur. */
        const val NOT_AUTHOR = "recipe_not_authored_by_you"
    }
}

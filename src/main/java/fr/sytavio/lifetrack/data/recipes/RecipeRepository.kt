package fr.sytavio.lifetrack.data.recipes

import fr.sytavio.lifetrack.data.DataResult

/**
 * Catalogue de recettes : lecture ([list]/[detail]), écritures, journalisation et partage avec des proches.
 */
interface RecipeRepository {
    /**
     * Both parameters have defaults, so list() asks for the ALL scope with no query.
     */
    suspend fun list(query: String? = null, scope: RecipeScope = RecipeScope.ALL): DataResult<List<Recipe>>
    suspend fun detail(recipeId: Long): DataResult<Recipe>
    suspend fun create(draft: RecipeDraft): RecipeWriteResult
    suspend fun update(recipeId: Long, draft: RecipeDraft): RecipeWriteResult
    /**
     * detach here and revoke in removeRecipient default to false, so callers must opt in.
     */
    suspend fun delete(recipeId: Long, detach: Boolean = false): RecipeDeletion
    suspend fun copy(recipeId: Long): RecipeWriteResult
    suspend fun log(recipeId: Long, request: RecipeLogRequest): RecipeLogOutcome

    suspend fun sharing(): DataResult<List<RecipeSharing>>
    /** (Dé)partager une recette avec un proche (id numérique). */
    suspend fun setShare(recipeId: Long, userId: Long, shared: Boolean): DataResult<Unit>
    /** Ajouter un proche par identifiant ([identifier]) ou id numérique ([userId]). */
    suspend fun addRecipient(identifier: String? = null, userId: Long? = null): RecipeRecipientResult
    suspend fun removeRecipient(userId: Long, revoke: Boolean = false): RecipeRecipientRemoval
    suspend fun setAlwaysShare(userId: Long, alwaysShare: Boolean): DataResult<RecipeSharing>

    /**
     * MIN_BATCH_SCALE is the reciprocal of MAX_BATCH_SCALE (1 / 20.0 = 0.05); change both
     * together.
     */
    companion object {
        /** Multiplicateur maximal d'une recette. */
        const val MAX_BATCH_SCALE = 20.0

        /** Multiplicateur minimal d'une recette (i.e. /20). */
        const val MIN_BATCH_SCALE = 0.05
    }
}

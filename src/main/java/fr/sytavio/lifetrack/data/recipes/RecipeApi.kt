/*
 * Builds recipe endpoint paths by inserting ids into fixed templates; for example, share(7, 3)
 * gives /api/health/recipes/7/shares/3.
 */
package fr.sytavio.lifetrack.data.recipes

/**
 * Chemins des endpoints du domaine recettes.
 */
object RecipeApi {
    const val RECIPES = "/api/health/recipes"

    fun recipe(recipeId: Long): String = "/api/health/recipes/$recipeId"

    fun ingredients(recipeId: Long): String = "/api/health/recipes/$recipeId/ingredients"

    fun copy(recipeId: Long): String = "/api/health/recipes/$recipeId/copy"

    fun log(recipeId: Long): String = "/api/health/recipes/$recipeId/log"

    const val SHARING = "/api/health/recipes/sharing"

    fun sharingWith(userId: Long): String = "/api/health/recipes/sharing/$userId"

    fun share(recipeId: Long, userId: Long): String = "/api/health/recipes/$recipeId/shares/$userId"
}

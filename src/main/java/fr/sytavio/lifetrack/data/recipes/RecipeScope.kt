package fr.sytavio.lifetrack.data.recipes

/**
 * Périmètre de la liste de recettes ; [wire] en est la forme sérialisée.
 */
enum class RecipeScope(val wire: String) {
    /**
     * wire values are the serialized form and do not follow the constant names.
     */
    ALL("all"),
    MINE("mine"),
    SHARED_WITH_ME("shared_with_me"),
}

package fr.sytavio.lifetrack.ui.recipes

/**
 * Which door the ingredient step opened.
 */
internal enum class IngredientDoor {
    /** Picking the ingredient from the food search. */
    SEARCH,

    /** Scanning the ingredient's code. */
    SCAN,
}

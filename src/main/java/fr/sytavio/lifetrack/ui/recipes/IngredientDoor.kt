package fr.sytavio.lifetrack.ui.recipes

/**
 * Which door the ingredient step opened.
 */
enum class IngredientDoor {
    /** Picking the ingredient from the food search. */
    SEARCH,

    /** Scanning the ingredient's code. */
    SCAN,
}

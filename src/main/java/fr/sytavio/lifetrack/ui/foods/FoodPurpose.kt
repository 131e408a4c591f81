package fr.sytavio.lifetrack.ui.foods

/** Why a food is being picked: to log it in the journal, or as a recipe ingredient. */
enum class FoodPurpose { JOURNAL, RECIPE_INGREDIENT }

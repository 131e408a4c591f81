/*
 * Groups a meal's score with its coverage and beverage scores.
 */
package fr.sytavio.lifetrack.data.nutriscore

data class MealNutriScore(
    val score: NutriScore,
    val coverage: NutriCoverage = NutriCoverage(),
    val beverages: List<NutriScore> = emptyList()
)

package fr.sytavio.lifetrack.data.journal

import fr.sytavio.lifetrack.data.nutriscore.MealNutriScore
import fr.sytavio.lifetrack.sync.food.Meal

/** Une section repas : ses entrées et ses totaux. */
data class MealGroup(
    val meal: Meal,
    val kcal: Double,
    val proteinG: Double,
    val carbsG: Double,
    val fatG: Double,
    val entries: List<JournalEntry>,
    /** Nutri-Score du repas, ou `null`. */
    val nutriscore: MealNutriScore? = null,
) {
    /**
     * True for a meal with no entries, whatever its kcal and macro totals hold.
     */
    val isEmpty: Boolean get() = entries.isEmpty()
}

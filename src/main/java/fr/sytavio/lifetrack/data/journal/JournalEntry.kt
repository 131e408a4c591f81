package fr.sytavio.lifetrack.data.journal

import fr.sytavio.lifetrack.data.nutriscore.NutriScore
import fr.sytavio.lifetrack.sync.food.Meal
import java.time.Instant

/** Une entrée du journal alimentaire, telle qu'affichée et éditée. */
data class JournalEntry(
    val id: Long,
    val eatenAt: Instant,
    val meal: Meal,
    val name: String,
    val brand: String?,
    val quantity: Double,
    val unit: String,
    val kcal: Double,
    val proteinG: Double? = null,
    val carbsG: Double? = null,
    val fatG: Double? = null,
    val fiberG: Double? = null,
    val sugarG: Double? = null,
    val satFatG: Double? = null,
    val sodiumMg: Double? = null,
    val source: String = "",
    val foodItemId: Long? = null,
    /** Recette d'origine. */
    val recipeId: Long? = null,
    val values: EntryValues = EntryValues.FREE,
    /** Libellé de portion (ex. « 1 citron Bio (210g) »). */
    val portionLabel: String? = null,
    val nutriscore: NutriScore? = null,
    /** true si la quantité est une portion cuite. */
    val quantityIsCooked: Boolean? = null,
    val imageUrl: String? = null,
    val imageKind: FoodImageKind = FoodImageKind.PRODUCT,
    val imageAlt: String? = null,
    val attribution: String? = null,
)

package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.data.nutriscore.NutriScale
import fr.sytavio.lifetrack.data.nutriscore.NutriScore

/**
 * Only name is required. Because source defaults to SOURCE_OFF, a product built without an
 * explicit source counts as an Open Food Facts entry and requires attribution. Equality and copy
 * cover every field, portions included.
 */
data class FoodProduct(
    val barcode: String? = null,
    val foodItemId: Long? = null,
    val name: String,
    val brand: String? = null,
    val kcal100: Double? = null,
    val protein100: Double? = null,
    val carbs100: Double? = null,
    val sugar100: Double? = null,
    val fat100: Double? = null,
    val satFat100: Double? = null,
    val fiber100: Double? = null,
    val salt100: Double? = null,
    val unit: FoodUnit = FoodUnit.GRAM,
    val servingSizeG: Double? = null,
    val packageSizeG: Double? = null,
    val lastQuantityG: Double? = null,
    val lastMeal: Meal? = null,
    val source: String = SOURCE_OFF,
    val imageUrl: String? = null,
    /**
     * Portions de l'aliment. Facultatif, vide par défaut.
     */
    val portions: List<FoodPortion> = emptyList(),
    // Nutri-Score de la fiche, facultatif.
    val nutriscore: NutriScore? = null,
    // Échelle d'origine du Nutri-Score (null sans ce champ).
    val nutriscoreScale: NutriScale? = null,
    // % fruits-légumes-légumineuses - null si la donnée manque.
    val fvlPercent: Double? = null,
    // Édulcorants détectés - null = info absente, true/false = présence/absence.
    val hasSweeteners: Boolean? = null,
    // Statut de cuisson de l'aliment, null si absent.
    val cooking: Cooking? = null,
) {
    /**
     * Exact, case-sensitive string match: any other source, including SOURCE_CUSTOM, yields false.
     */
    val requiresOpenFoodFactsAttribution: Boolean get() = source == SOURCE_OFF

    // Une fiche sans valeur calorique (kcal100 null) est incomplète.
    val isComplete: Boolean get() = kcal100 != null

    /** Fiche créée par l'utilisateur : source personnalisée avec un aliment de la base. */
    val isOwnCustomFood: Boolean get() = source == SOURCE_CUSTOM && foodItemId != null

    /**
     * Sources are classified by exact equality with these values, so changing one reclassifies
     * existing source strings. A SOURCE_CUSTOM entry without foodItemId is not treated as the
     * user's own food.
     */
    companion object {
        const val SOURCE_OFF = "off"
        const val SOURCE_CUSTOM = "custom"
    }
}

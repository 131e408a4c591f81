package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.data.nutriscore.NutriScale

/**
 * Format de saisie d'un produit custom côté UI : valeurs nutritionnelles
 * pour 100. Tous les nutriments sont optionnels, seuls le nom et les kcal
 * sont requis.
 *
 *  - [unit] : type d'unité. Défaut GRAM.
 *  - [servingSizeG] : taille de la portion en grammes.
 */
data class CustomProductDraft(
    val barcode: String?,
    val name: String,
    val brand: String? = null,
    val kcal100: Double,
    val protein100: Double? = null,
    val carbs100: Double? = null,
    val sugar100: Double? = null,
    val fat100: Double? = null,
    val satFat100: Double? = null,
    val fiber100: Double? = null,
    val salt100: Double? = null,
    val unit: FoodUnit = FoodUnit.GRAM,
    val servingSizeG: Double? = null,
    val nutriscoreScale: NutriScale = NutriScale.GENERAL,
    val fvlPercent: Double? = null,
    val hasSweeteners: Boolean? = null,
)

/*
 * One recognised column caption: its basis, its matched text, and an optional portion amount and
 * unit.
 */
package fr.sytavio.lifetrack.sync.food.ocr

import fr.sytavio.lifetrack.sync.food.FoodUnit

data class ColumnCaption(
    val basis: ColumnBasis,
    val text: String,
    val amount: Double? = null,
    val unit: FoodUnit? = null,
)

package fr.sytavio.lifetrack.data.foods

import fr.sytavio.lifetrack.sync.food.FoodPortionsBlock

/** Result of the measured-portion write: the refreshed block and whether the portion was new. */
data class MeasureSaved(
    val block: FoodPortionsBlock,
    /** True on a first declaration, false on an update. */
    val created: Boolean,
)

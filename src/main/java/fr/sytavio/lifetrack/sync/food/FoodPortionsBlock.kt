package fr.sytavio.lifetrack.sync.food

// Structured portion data for an item: its measured portions plus the
// server's notice and method. Portions that don't convert are dropped.
data class FoodPortionsBlock(
    val foodItemId: Long,
    val baseUnit: FoodUnit = FoodUnit.GRAM,
    val portions: List<MeasuredPortion> = emptyList(),
    val notice: String? = null,
    val method: String? = null,
) {
    /**
     * Portions whose toPortion() is null are dropped; the rest keep their order.
     */
    fun asPortions(): List<FoodPortion> = portions.mapNotNull { it.toPortion() }
}

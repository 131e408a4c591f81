package fr.sytavio.lifetrack.sync.food

/** [quantity] units of [portion]; [amount] is the weight they stand for, in [unit]'s base. */
data class PortionChoice(
    val portion: FoodPortion,
    val quantity: Double,
) {
    /** The portioned weight, rounded to one decimal. */
    val amount: Double get() = portion.amountFor(quantity)

    /** The portion's wire unit ("g", "serving", "measure:tasse" ...). */
    val unit: String get() = portion.unit
}

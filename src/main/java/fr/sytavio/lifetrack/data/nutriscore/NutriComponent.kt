/*
 * Describes one scored nutrient with its value, points and direction.
 */
package fr.sytavio.lifetrack.data.nutriscore

data class NutriComponent(
    val key: String,
    val labelFr: String,
    val value: Double? = null,
    val unit: String = "",
    val points: Int = 0,
    val pointsMax: Int = 0,
    val direction: String = DIRECTION_NEGATIVE
) {
    /**
     * Any direction except the positive constant, including unknown strings, counts as negative.
     */
    val isPositive: Boolean get() = direction == DIRECTION_POSITIVE

    companion object {
        const val DIRECTION_NEGATIVE = "negative"
        const val DIRECTION_POSITIVE = "positive"
    }
}

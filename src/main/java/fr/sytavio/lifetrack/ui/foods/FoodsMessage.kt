/*
 * Holds one message to show: an id, a string resource and an optional format argument.
 */
package fr.sytavio.lifetrack.ui.foods

data class FoodsMessage(
    val id: Long,
    val textRes: Int,
    val formatArg: String? = null,
)

/*
 * Describes a pending layout change: a navigation flag, screen names and a message.
 */
package fr.sytavio.lifetrack.data.layout

data class PendingLayout(
    val nav: Boolean = false,
    val screens: Set<String> = emptySet(),
    val message: String,
) {
    /**
     * The message is ignored, so nav=false with no screens counts as empty.
     */
    val isEmpty: Boolean get() = !nav && screens.isEmpty()
}

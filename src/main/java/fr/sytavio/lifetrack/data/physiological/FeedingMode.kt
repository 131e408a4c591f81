/*
 * Maps feeding modes to wire strings; fromWire returns null for null or unknown values.
 */
package fr.sytavio.lifetrack.data.physiological

/** Mode d'allaitement. */
enum class FeedingMode(val wire: String) {
    EXCLUSIVE("exclusive"),
    PARTIAL("partial"),
    WEANING("weaning");

    companion object {
        fun fromWire(value: String?): FeedingMode? = entries.firstOrNull { it.wire == value }
    }
}

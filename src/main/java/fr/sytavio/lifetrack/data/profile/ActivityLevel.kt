/*
 * Pairs each activity level with its wire string; fromWire returns null for null or unmatched
 * values.
 */
package fr.sytavio.lifetrack.data.profile

enum class ActivityLevel(val wire: String) {
    SEDENTARY("sedentary"),
    LIGHT("light"),
    MODERATE("moderate"),
    ACTIVE("active"),
    VERY_ACTIVE("very_active");

    companion object {
        fun fromWire(value: String?): ActivityLevel? = entries.firstOrNull { it.wire == value }
    }
}

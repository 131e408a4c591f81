/*
 * Cheat-day modes, each paired with a lowercase wire string for converting to and from text.
 */
package fr.sytavio.lifetrack.data.calorierange

enum class CheatDayMode(private val wire: String) {
    MAINTENANCE("maintenance"),
    PLUS_KCAL("plus_kcal"),
    FREE("free");

    val needsAmount: Boolean get() = this == PLUS_KCAL
    fun getWire(): String = wire

    companion object {
        val DEFAULT: CheatDayMode = MAINTENANCE

        /**
         * Trims and lowercases first, so " Free " gives FREE. Null or unknown input returns null,
         * not DEFAULT.
         */
        fun fromWire(value: String?): CheatDayMode? {
            val normalized = value?.trim()?.lowercase()
            return entries.firstOrNull { it.wire == normalized }
        }
    }
}

/*
 * Pairs each BMR method with its wire string, MIFFLIN as DEFAULT; fromWire returns null when
 * nothing matches.
 */
package fr.sytavio.lifetrack.data.profile

enum class BmrMethod(val wire: String) {
    MIFFLIN("mifflin"),
    MIFFLIN_ADJUSTED("mifflin_adjusted"),
    KATCH_MCARDLE("katch_mcardle");

    companion object {
        val DEFAULT = MIFFLIN
        fun fromWire(value: String?): BmrMethod? = entries.firstOrNull { it.wire == value }
    }
}

/*
 * Names three nutrition scoring scales, each paired with the lowercase string used on the wire.
 */
package fr.sytavio.lifetrack.data.nutriscore

enum class NutriScale(val wire: String) {
    GENERAL("general"),
    BEVERAGE("beverage"),
    FAT_OIL_NUTS("fat_oil_nuts");

    companion object {
        fun fromWire(value: String?): NutriScale? {
            // Trims and lowercases first, so " Beverage " matches BEVERAGE; null or unknown text
            // yields null.
            val needle = value?.trim()?.lowercase() ?: return null
            return entries.firstOrNull { it.wire == needle }
        }
    }
}

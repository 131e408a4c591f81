/*
 * Converts food image kinds to and from lowercase wire strings, falling back to PRODUCT.
 */
package fr.sytavio.lifetrack.data.journal

/**
 * Kind of image bound to a food.
 */
enum class FoodImageKind(val wire: String) {
    PHOTO("photo"),
    PRODUCT("product"),
    RECIPE("recipe"),
    MANUAL("manual");

    companion object {
        fun fromWire(value: String?): FoodImageKind {
            // " Photo " matches PHOTO, while null or unknown text matches no entry and yields
            // PRODUCT.
            val key = value?.trim()?.lowercase()
            return entries.firstOrNull { it.wire == key } ?: PRODUCT
        }
    }
}

package fr.sytavio.lifetrack.data.layout

/**
 * Constraints on a layout; [FALLBACK] holds the default values.
 */
data class LayoutLimits(
    /** The surfaces accepted, "phone" among them. */
    val surfaces: List<String> = listOf("phone", "web"),
    /** Entries in a screen's order or removed list. */
    val maxIds: Int = 64,
    /** Maximum number of screens. */
    val maxScreens: Int = 32,
    /** Characters in a single id. */
    val maxIdLength: Int = 64,
    /** What an id has to match. */
    val idPattern: String = "^[a-z0-9][a-z0-9._-]{0,63}\$",
) {
    companion object {
        /**
         * The default-constructed value; its idPattern caps ids at 1 + 63 = 64 characters,
         * agreeing with maxIdLength.
         */
        val FALLBACK = LayoutLimits()
    }
}

package fr.sytavio.lifetrack.data.layout

/** Navigation order, per-surface screen layouts, limits and an optional pending layout. */
data class LayoutPreferences(
    val nav: List<String> = emptyList(),
    val screens: Map<String, Map<String, ScreenLayout>> = emptyMap(),
    val limits: LayoutLimits = LayoutLimits.FALLBACK,
    val pending: PendingLayout? = null,
) {
    /**
     * A missing surface or screen yields a fresh default, which is not stored.
     */
    fun phone(screen: String): ScreenLayout = screens["phone"]?.get(screen)
        ?: ScreenLayout()

    fun withPhone(screen: String, layout: ScreenLayout): LayoutPreferences {
        val phone = screens["phone"].orEmpty() + (screen to layout)
        return copy(screens = screens + ("phone" to phone))
    }

    /** Remove one screen's entry from the phone surface. */
    fun withoutPhone(screen: String): LayoutPreferences {
        // This adds an empty phone map if none existed. Removing an absent screen changes nothing
        // else.
        val phone = screens["phone"].orEmpty() - screen
        return copy(screens = screens + ("phone" to phone))
    }
}

/*
 * Converts layout preferences to and from a serializable form with the nav tab list, nested
 * per-screen layout maps and optional limits; reading back deduplicates nav and fills in missing
 * limits.
 */
package fr.sytavio.lifetrack.data.layout

import kotlinx.serialization.Serializable

/**
 * Serialized form of [LayoutPreferences] (defaults `nav = []`,
 * `screens = {}`), converted via [toPreferences]/[of]. [toPreferences]
 * defaults an absent [limits] to `LayoutLimits.FALLBACK`.
 */
@Serializable
data class LayoutPreferencesDto(
    val nav: List<String> = emptyList(),
    val screens: Map<String, Map<String, ScreenLayoutDto>> = emptyMap(),
    val limits: LayoutLimitsDto? = null,
) {
    /**
     * Keeps the first occurrence of each nav entry, so ["a","b","a"] becomes ["a","b"].
     */
    fun toPreferences(): LayoutPreferences = LayoutPreferences(
        nav = nav.distinct(),
        screens = screens.mapValues { (_, entries) ->
            entries.mapValues { (_, dto) -> dto.toLayout() }
        },
        limits = limits?.toLimits() ?: LayoutLimits.FALLBACK,
    )

    companion object {
        // Copies nav without deduplicating and keeps only each layout's order and removed values.
        fun of(preferences: LayoutPreferences): LayoutPreferencesDto = LayoutPreferencesDto(
            nav = preferences.nav,
            screens = preferences.screens.mapValues { (_, entries) ->
                entries.mapValues { (_, layout) -> ScreenLayoutDto(layout.order, layout.removed) }
            },
            limits = LayoutLimitsDto.of(preferences.limits),
        )
    }
}

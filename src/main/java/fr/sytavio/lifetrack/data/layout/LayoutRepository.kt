package fr.sytavio.lifetrack.data.layout

import fr.sytavio.lifetrack.data.DataResult
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the account's layout preferences and applies changes to them.
 */
internal interface LayoutRepository {

    /** The current layout preferences. */
    val preferences: StateFlow<LayoutPreferences>

    /** Loads the preferences; [force] reloads even when already loaded. */
    suspend fun ensureLoaded(force: Boolean = false)

    /** Replaces [screen]'s layout with [layout]. */
    suspend fun arrange(screen: String, layout: ScreenLayout): DataResult<Unit>

    /** Replaces the navigation tab order. */
    suspend fun orderTabs(order: List<String>): DataResult<Unit>

    /** Resets the layout of [screen]. */
    suspend fun clearScreen(screen: String): DataResult<Unit>

    /** Resets the whole layout. */
    suspend fun clearAll(): DataResult<Unit>

    /** Resets the in-memory preferences. */
    suspend fun forget()
}

package fr.sytavio.lifetrack.ui.theme

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Production [ThemeController] backed by a Preferences DataStore<Preferences>.
 *
 * The [scope] collects the stored mode eagerly and runs every write, so it should
 * live at least as long as this controller.
 *
 * Behaviour:
 *  - [mode] starts at ThemeMode.SYSTEM; stored values are mapped through
 *    ThemeMode.fromStorageKey
 *  - IOException on read collapses to an empty Preferences (no crash); on write
 *    it silently drops the value
 *  - setMode fires an async, non-blocking edit in [scope]
 */
class DataStoreThemeController(
    private val dataStore: DataStore<Preferences>,
    private val scope: CoroutineScope,
) : ThemeController {

    /**
     * An IOException on read becomes empty Preferences, so the key reads as null and goes through
     * fromStorageKey. Other exceptions are rethrown. Eagerly collects from construction, so SYSTEM
     * shows only until the first read.
     */
    override val mode: StateFlow<ThemeMode> = dataStore
        .data
        .catch { ex ->
            if (ex is IOException) emit(emptyPreferences()) else throw ex
        }
        .map { prefs -> ThemeMode.fromStorageKey(prefs[ThemeModeKey]) }
        .stateIn(scope, SharingStarted.Eagerly, ThemeMode.SYSTEM)

    override fun setMode(mode: ThemeMode) {
        // Returns at once. Mode updates only after DataStore emits the written value. Exceptions
        // other than IOException reach scope.
        scope.launch {
            try {
                // Atomic edit { } — DataStore.updateData under the hood.
                dataStore.edit { prefs -> prefs[ThemeModeKey] = mode.storageKey }
            } catch (ex: IOException) {
                // Write failed: silently drop the value instead of crashing the coroutine.
            }
        }
    }

    companion object {
        /**
         * Renaming this key loses choices already stored under the old name.
         */
        val ThemeModeKey = stringPreferencesKey("theme_mode")
    }
}

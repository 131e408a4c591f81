package fr.sytavio.lifetrack.ui.theme

import androidx.annotation.StringRes
import fr.sytavio.lifetrack.R

/**
 * The user's theme choice. [storageKey] is what [DataStoreThemeController] writes; renaming one
 * loses the choices already stored under it.
 */
enum class ThemeMode(val storageKey: String, @StringRes val labelRes: Int) {
    SYSTEM("system", R.string.theme_mode_system),
    LIGHT("light", R.string.theme_mode_light),
    DARK("dark", R.string.theme_mode_dark);

    companion object {
        /** A missing or unknown key falls back to [SYSTEM]. */
        fun fromStorageKey(key: String?): ThemeMode = entries.firstOrNull { it.storageKey == key } ?: SYSTEM
    }
}

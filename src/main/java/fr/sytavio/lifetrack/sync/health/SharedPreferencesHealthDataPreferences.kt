/*
 * Keeps per-type health data consent in a private SharedPreferences file as two sets of type
 * names, one of explicit enables and one of explicit disables. enabled() merges them with each
 * type's default, and setEnabled moves a name from one set to the other before writing both back.
 */
package fr.sytavio.lifetrack.sync.health

import android.content.Context
import android.content.SharedPreferences
import fr.sytavio.lifetrack.sync.HealthDataType

/**
 * Consentement par type de donnée santé, stocké dans les `SharedPreferences` de l'app.
 * Chaque `getStringSet` est copié pour ne pas muter le retour Android.
 */
internal class SharedPreferencesHealthDataPreferences(context: Context) : HealthDataPreferences {
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    override fun enabled(): Set<HealthDataType> {
        val explicitlyEnabled = preferences.getStringSet(KEY_ENABLED, emptySet()) ?: emptySet()
        val explicitlyDisabled = preferences.getStringSet(KEY_DISABLED, emptySet()) ?: emptySet()
        // An explicit disable always wins, even over enabledByDefault, and a type found in neither
        // set falls back to its default.
        return HealthDataType.entries
            .filterNot { explicitlyDisabled.contains(it.name) }
            .filter { explicitlyEnabled.contains(it.name) || it.enabledByDefault }
            .toSet()
    }

    /**
     * Editing both sets together keeps a name out of both at once, so the last call per type
     * decides.
     */
    override fun setEnabled(type: HealthDataType, enabled: Boolean) {
        val currentEnabled = preferences.getStringSet(KEY_ENABLED, emptySet()).orEmpty().toMutableSet()
        val currentDisabled = preferences.getStringSet(KEY_DISABLED, emptySet()).orEmpty().toMutableSet()
        if (enabled) {
            currentEnabled += type.name
            currentDisabled -= type.name
        } else {
            currentEnabled -= type.name
            currentDisabled += type.name
        }
        // apply() writes asynchronously and reports no failure to the caller.
        preferences.edit()
            .putStringSet(KEY_ENABLED, currentEnabled.toSet())
            .putStringSet(KEY_DISABLED, currentDisabled.toSet())
            .apply()
    }

    private companion object {
        const val FILE = "lifetrack-health-consent"
        const val KEY_ENABLED = "enabled"
        const val KEY_DISABLED = "disabled"
    }
}

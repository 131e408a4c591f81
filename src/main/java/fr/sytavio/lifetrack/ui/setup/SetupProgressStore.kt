package fr.sytavio.lifetrack.ui.setup

import android.content.Context
import androidx.core.content.edit

/**
 * Persistance locale des étapes optionnelles confirmées et du refus de l'utilisateur.
 */
class SetupProgressStore(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** L'utilisateur a refusé de configurer maintenant. */
    var dismissed: Boolean
        get() = prefs.getBoolean(KEY_DISMISSED, false)
        set(value) = prefs.edit { putBoolean(KEY_DISMISSED, value) }

    /** Étapes confirmées localement (cibles, précision). */
    var confirmedSteps: Set<SetupStep>
        get() = prefs.getStringSet(KEY_CONFIRMED, emptySet()).orEmpty()
            .mapNotNull { name -> SetupStep.entries.firstOrNull { it.name == name } }
            .toSet()
        set(value) = prefs.edit { putStringSet(KEY_CONFIRMED, value.map { it.name }.toSet()) }

    fun confirm(step: SetupStep) {
        // Confirming a step that is already confirmed leaves the stored set unchanged.
        confirmedSteps = confirmedSteps + step
    }

    /** Réinitialise l'état local. */
    fun clear() = prefs.edit { clear() }

    private companion object {
        const val FILE = "lifetrack_setup"
        const val KEY_DISMISSED = "dismissed"
        /**
         * Steps are stored by enum name and the getter drops names with no matching entry, so
         * renaming a SetupStep loses its stored confirmation.
         */
        const val KEY_CONFIRMED = "confirmed_steps"
    }
}

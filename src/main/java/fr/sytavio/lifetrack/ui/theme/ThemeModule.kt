package fr.sytavio.lifetrack.ui.theme

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Composition root for the theme: the process-wide [ThemeController], so the activity and the
 * settings screen read and write the same mode.
 */
object ThemeModule {
    @Volatile
    private var controller: ThemeController? = null

    /** The process-wide controller over the UI preferences DataStore, built on first use. */
    fun themeController(context: Context): ThemeController {
        controller?.let { return it }
        // Only the application context is kept, so the singleton never holds an Activity.
        val application = context.applicationContext
        return synchronized(this) {
            controller ?: DataStoreThemeController(
                application.uiPreferences,
                CoroutineScope(SupervisorJob() + Dispatchers.IO),
            ).also { controller = it }
        }
    }
}

/*
 * Keeps at most one recipe draft as JSON text under a single key in a private preferences file.
 * Write replaces the draft, clear removes it, and each call runs on the IO dispatcher.
 */
package fr.sytavio.lifetrack.data.recipes

import android.content.Context
import android.content.SharedPreferences
import fr.sytavio.lifetrack.model.lifeTrackJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/** Persists one recipe draft in a tiny private file. */
class SharedPreferencesRecipeDrafts(context: Context) : RecipeDrafts {

    private val preferences = context.applicationContext
        .getSharedPreferences(FILE, Context.MODE_PRIVATE)

    override suspend fun read(): StoredRecipeDraft? = withContext(Dispatchers.IO) {
        val stored = preferences.getString(KEY, null) ?: return@withContext null
        // Text that no longer decodes yields null, as if no draft were saved.
        runCatching { lifeTrackJson.decodeFromString<StoredRecipeDraft>(stored) }.getOrNull()
    }

    override suspend fun write(draft: StoredRecipeDraft) {
        withContext(Dispatchers.IO) {
            // Commit writes synchronously, so the save has finished once write returns.
            preferences.edit()
                .putString(KEY, lifeTrackJson.encodeToString(draft))
                .commit()
        }
    }

    override suspend fun clear() = withContext(Dispatchers.IO) {
        preferences.edit().remove(KEY).commit()
        // Turns commit's Boolean into Unit, so whether the removal succeeded is not reported.
        Unit
    }

    private companion object {
        const val FILE = "lifetrack.recipe.draft"

        const val KEY = "draft"
    }
}

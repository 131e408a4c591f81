package fr.sytavio.lifetrack.data.layout

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [LayoutStore] adossé à [SharedPreferences]. Le layout (préférences + marqueurs de synchronisation
 * éventuels) est sérialisé sous une unique clé, et relu/réécrit d'un seul tenant.
 *
 * L'écriture se fait en `commit` synchrone sur le dispatcher IO, pour s'exécuter explicitement hors
 * du thread appelant.
 *
 * Les préférences sont ouvertes à la demande (lazy) : le constructeur n'accède pas à
 * [Context.getSharedPreferences], le fichier n'est lu qu'à la première opération.
 */
internal class SharedPreferencesLayoutStore(context: Context) : LayoutStore {

    /**
     * Only the application context is kept, so the store never holds on to an Activity passed in.
     */
    private val application: Context = context.applicationContext

    private val preferences: SharedPreferences by lazy {
        application.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    }

    override suspend fun read(): StoredLayout? = withContext(Dispatchers.IO) {
        // A missing key yields null without calling the codec.
        val raw = preferences.getString(KEY, null) ?: return@withContext null
        LayoutCodec.decodeStored(raw)
    }

    override suspend fun write(stored: StoredLayout) {
        withContext(Dispatchers.IO) {
            // The whole layout, markers included, replaces the single key at once, so preferences
            // and pending markers are never written apart.
            preferences.edit().putString(KEY, LayoutCodec.encodeStored(stored)).commit()
        }
    }

    override suspend fun clear() {
        withContext(Dispatchers.IO) {
            // Only the layout key is removed; the file itself stays.
            preferences.edit().remove(KEY).commit()
        }
    }

    private companion object {
        /** Nom du fichier SharedPreferences portant le layout. */
        const val FILE = "lifetrack-ui-layout"

        /** Clé sous laquelle le layout sérialisé est rangé. */
        const val KEY = "layout"
    }
}

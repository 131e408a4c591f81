/*
 * Keeps the sync configuration and the sync checkpoint as keys of one encrypted preferences file.
 * That file is opened lazily, once per instance, and every method shares it. Suspending reads and
 * writes switch to the IO dispatcher, and writes use `commit()`. `observe` emits the current
 * configuration and then re-reads it after any key change, checkpoint keys included. Because both
 * share the file, `clear` removes the checkpoint as well as the configuration.
 */
package fr.sytavio.lifetrack.sync.store

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import fr.sytavio.lifetrack.sync.ConfigurationStore
import fr.sytavio.lifetrack.sync.SyncCheckpoint
import fr.sytavio.lifetrack.sync.SyncConfiguration
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOn

/**
 * Persists configuration in an `EncryptedSharedPreferences` file, whose
 * master key is AES-256-GCM and held in the AndroidKeyStore: the device
 * key never sits in cleartext on disk.
 */
public class EncryptedConfigurationStore(private val context: Context) :
    ConfigurationStore {

    /**
     * Volatile so that the lock-free fast path in `preferences()` sees an instance published by
     * another thread.
     */
    @Volatile
    private var cached: SharedPreferences? = null
    private val lock = Any()

    /**
     * Double-checked lazy init: the first check skips the lock once the file is open, and the
     * second check inside the lock makes racing callers build it only once.
     */
    private fun preferences(): SharedPreferences {
        cached?.let { return it }
        return synchronized(lock) {
            cached ?: create().also { cached = it }
        }
    }

    /**
     * Building the preferences may throw on an unreadable file. The store
     * then recovers by deleting the file and building it again.
     */
    private fun create(): SharedPreferences = try {
        build()
    } catch (failure: Throwable) {
        Log.e(TAG, "Encrypted store unreadable, recreating it", failure)
        // Deleting the file drops every stored configuration and checkpoint value. If the second
        // `build()` also throws, the exception reaches whoever called `preferences()`.
        context.deleteSharedPreferences(FILE)
        build()
    }

    private fun build(): SharedPreferences {
        val key = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            FILE,
            key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    override suspend fun read(): SyncConfiguration? =
        withContext(Dispatchers.IO) { readBlocking() }

    private fun readBlocking(): SyncConfiguration? {
        val prefs = preferences()
        // A blank or absent value is treated the same as missing. For example, a stored URL of " "
        // becomes null.
        val serverUrl = prefs.getString(KEY_SERVER_URL, null)?.takeIf { it.isNotBlank() }
        val deviceKey = prefs.getString(KEY_DEVICE_KEY, null)?.takeIf { it.isNotBlank() }
        // Without both the URL and the device key, no configuration is returned. The other fields
        // fall back to their defaults when absent.
        if (serverUrl == null || deviceKey == null) return null
        return SyncConfiguration(
            serverUrl = serverUrl,
            deviceKey = deviceKey,
            syncIntervalMinutes = prefs.getLong(KEY_INTERVAL, SyncConfiguration.DEFAULT_INTERVAL_MINUTES),
            wifiOnly = prefs.getBoolean(KEY_WIFI_ONLY, false),
            historyDays = prefs.getInt(KEY_HISTORY_DAYS, SyncConfiguration.DEFAULT_HISTORY_DAYS),
            allowCleartext = prefs.getBoolean(KEY_ALLOW_CLEARTEXT, false),
        )
    }

    override suspend fun write(configuration: SyncConfiguration): Unit = withContext(Dispatchers.IO) {
        // `commit()` rather than `apply()`: the write reaches disk
        // before this call returns.
        preferences().edit()
            .putString(KEY_SERVER_URL, configuration.serverUrl)
            .putString(KEY_DEVICE_KEY, configuration.deviceKey)
            .putLong(KEY_INTERVAL, configuration.syncIntervalMinutes)
            .putBoolean(KEY_WIFI_ONLY, configuration.wifiOnly)
            .putInt(KEY_HISTORY_DAYS, configuration.historyDays)
            .putBoolean(KEY_ALLOW_CLEARTEXT, configuration.allowCleartext)
            .commit()
    }

    override suspend fun clear(): Unit = withContext(Dispatchers.IO) {
        // Synchronous, like `write`.
        preferences().edit().clear().commit()
    }

    /**
     * The listener ignores which key changed, so a checkpoint write also re-emits the
     * configuration, often as an equal value.
     */
    override fun observe(): Flow<SyncConfiguration?> = callbackFlow {
        val prefs = preferences()
        // Sends the current state first, so a collector gets a value even if nothing changes
        // afterwards.
        trySend(readBlocking())
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            trySend(readBlocking())
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // Suspends until the collector cancels, then unregisters. The lambda also holds a
        // reference to the listener, which keeps it reachable while collection lasts.
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.conflate().flowOn(Dispatchers.IO)

    override suspend fun readCheckpoint(): SyncCheckpoint = withContext(Dispatchers.IO) {
        val prefs = preferences()
        SyncCheckpoint(
            changesToken = prefs.getString(KEY_CHANGES_TOKEN, null)?.takeIf { it.isNotBlank() },
            lastAttemptAt = prefs.instant(KEY_LAST_ATTEMPT),
            lastSuccessAt = prefs.instant(KEY_LAST_SUCCESS),
            backfilledFrom = prefs.instant(KEY_BACKFILLED_FROM),
        )
    }

    /**
     * `putString` with a null token removes the key, so a cleared token reads back as null.
     */
    override suspend fun writeCheckpoint(checkpoint: SyncCheckpoint): Unit = withContext(Dispatchers.IO) {
        // `commit()`: written synchronously, like the configuration.
        preferences().edit()
            .putString(KEY_CHANGES_TOKEN, checkpoint.changesToken)
            .putInstant(KEY_LAST_ATTEMPT, checkpoint.lastAttemptAt)
            .putInstant(KEY_LAST_SUCCESS, checkpoint.lastSuccessAt)
            .putInstant(KEY_BACKFILLED_FROM, checkpoint.backfilledFrom)
            .commit()
    }

    /**
     * A stored -1 reads as null, and so does the epoch instant one millisecond before 1970. For
     * example, 1000 reads as 1970-01-01T00:00:01Z.
     */
    private fun SharedPreferences.instant(key: String): Instant? =
        getLong(key, NO_INSTANT).takeIf { it != NO_INSTANT }?.let(Instant::ofEpochMilli)

    /**
     * Removing the key rather than writing a marker leaves `instant()` to fall back to
     * `NO_INSTANT` and return null.
     */
    private fun SharedPreferences.Editor.putInstant(key: String, value: Instant?): SharedPreferences.Editor =
        if (value == null) remove(key) else putLong(key, value.toEpochMilli())

    private companion object {
        // The same name is passed to `deleteSharedPreferences` in `create`, so recovery deletes
        // exactly this file.
        const val FILE: String = "lifetrack-sync-config"
        const val NO_INSTANT: Long = -1L
        const val TAG: String = "ConfigurationStore"

        const val KEY_SERVER_URL: String = "server_url"
        const val KEY_DEVICE_KEY: String = "device_key"
        const val KEY_INTERVAL: String = "sync_interval_minutes"
        const val KEY_WIFI_ONLY: String = "wifi_only"
        const val KEY_HISTORY_DAYS: String = "history_days"
        const val KEY_ALLOW_CLEARTEXT: String = "allow_cleartext"

        const val KEY_CHANGES_TOKEN: String = "changes_token"
        const val KEY_LAST_ATTEMPT: String = "last_attempt_at"
        const val KEY_LAST_SUCCESS: String = "last_success_at"
        const val KEY_BACKFILLED_FROM: String = "backfilled_from"
    }
}

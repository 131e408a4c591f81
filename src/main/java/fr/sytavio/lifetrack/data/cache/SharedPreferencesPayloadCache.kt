/*
 * Stores each payload as two entries in one encrypted preferences file: a body string and a stamp
 * in epoch milliseconds. preferences() opens that file lazily and shares it across threads. Reads,
 * writes and clears run on the IO dispatcher.
 */
package fr.sytavio.lifetrack.data.cache

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [PayloadCache] persisted in an encrypted preferences file (Android Keystore master key,
 * keys AES256-SIV encrypted, values AES256-GCM encrypted).
 *
 * When its file cannot be opened, it is deleted and rebuilt empty.
 */
class SharedPreferencesPayloadCache(private val context: Context) : PayloadCache {

    private val lock = Any()

    @Volatile
    private var cached: SharedPreferences? = null

    private fun preferences(): SharedPreferences {
        // Fast path without the lock. The second check inside the lock stops two threads from both
        // building the file.
        cached?.let { return it }
        return synchronized(lock) {
            cached ?: create().also { cached = it }
        }
    }

    private fun create(): SharedPreferences =
        runCatching { build() }
            .getOrElse { cause ->
                Log.w(TAG, "Payload cache unreadable, recreating it", cause)
                // The retry starts from an empty file; if that retry throws, the exception is not
                // caught.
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

    override suspend fun read(key: String): CachedPayload? =
        withContext(Dispatchers.IO) {
            val preferences = preferences()
            // A key counts as stored only when both its body and its stamp exist; a body without a
            // stamp reads as null.
            val body = preferences.getString(body(key), null) ?: return@withContext null
            val stamp = preferences.getLong(stamp(key), NO_INSTANT)
            if (stamp == NO_INSTANT) return@withContext null
            CachedPayload(body, Instant.ofEpochMilli(stamp))
        }

    override suspend fun write(key: String, body: String, at: Instant) =
        withContext(Dispatchers.IO) {
            // An oversized body is skipped silently and leaves the key's earlier entry in place;
            // 524,289 characters is dropped, 524,288 is written.
            if (body.length > MAX_BODY_CHARS) return@withContext
            preferences()
                .edit()
                .putString(body(key), body)
                .putLong(stamp(key), at.toEpochMilli())
                .apply()
        }

    override suspend fun clear() =
        withContext(Dispatchers.IO) {
            preferences().edit().clear().apply()
        }

    /**
     * Key "x" maps to entries "x.body" and "x.at".
     */
    private fun body(key: String): String = "$key.body"

    private fun stamp(key: String): String = "$key.at"

    private companion object {
        private const val TAG = "PayloadCache"
        private const val FILE = "lifetrack-data-cache"

        /** Bodies longer than this are not stored. */
        private const val MAX_BODY_CHARS = 524_288

        /**
         * A stored stamp of exactly -1 ms reads back as missing.
         */
        private const val NO_INSTANT = -1L
    }
}

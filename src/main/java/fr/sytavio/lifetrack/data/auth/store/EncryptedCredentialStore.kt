/*
 * Keeps one signed-in account (server address, email, password, cleartext flag, access token with
 * its time and an optional user profile) in an encrypted preferences file and rebuilds it as a
 * StoredAccount on read. Every public method moves to Dispatchers.IO and goes through
 * preferences(), which opens the file lazily and shares that one handle across threads. write
 * replaces every field, updateToken changes only the two token keys, and clear empties the file.
 * Blank strings read back as null, and the user profile is spread over separate keys, with a
 * missing user email meaning no user.
 */
package fr.sytavio.lifetrack.data.auth.store

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import fr.sytavio.lifetrack.data.auth.AuthUser
import fr.sytavio.lifetrack.data.auth.CredentialStore
import fr.sytavio.lifetrack.data.auth.StoredAccount
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Persists the signed-in account in EncryptedSharedPreferences.
 *
 * Keys are encrypted with AES-256-SIV and values with AES-256-GCM using an
 * Android Keystore master key.
 *
 * If the file can't be opened, it is deleted once and created again - the
 * stored account is lost and the user signs in again.
 */
class EncryptedCredentialStore(private val context: Context) : CredentialStore {

    /**
     * Volatile so a handle published under the lock is seen by threads taking the unlocked fast
     * path in preferences().
     */
    @Volatile
    private var cached: SharedPreferences? = null
    private val lock = Any()

    private fun preferences(): SharedPreferences {
        cached?.let { return it }
        synchronized(lock) {
            // Checked again under the lock so that two threads passing the first check together
            // open the file only once.
            cached?.let { return it }
            val opened = create()
            cached = opened
            return opened
        }
    }

    private fun create(): SharedPreferences {
        return try {
            build()
        } catch (open: Throwable) {
            Log.e(TAG, "Encrypted account store unreadable, recreating it", open)
            context.deleteSharedPreferences(FILE)
            build()
        }
    }

    private fun build(): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            FILE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    override suspend fun read(): StoredAccount? = withContext(Dispatchers.IO) {
        val prefs = preferences()
        val serverUrl = prefs.getString(KEY_SERVER_URL, null)?.ifBlank { null }
        val email = prefs.getString(KEY_EMAIL, null)?.ifBlank { null }
        val password = prefs.getString(KEY_PASSWORD, null)?.ifBlank { null }
        // An account exists only when all three values are non-blank; a blank password, for
        // example, makes read return null even if a token is stored.
        if (serverUrl == null || email == null || password == null) return@withContext null

        val allowCleartext = prefs.getBoolean(KEY_ALLOW_CLEARTEXT, false)
        val token = prefs.getString(KEY_TOKEN, null)?.ifBlank { null }
        // The time is stored as epoch milliseconds; an absent key and the -1 sentinel both give
        // null.
        val obtainedAt = prefs.getLong(KEY_TOKEN_AT, NO_INSTANT)
            .takeIf { it != NO_INSTANT }
            ?.let(Instant::ofEpochMilli)
        val user = readUser(prefs)

        StoredAccount(
            serverUrl = serverUrl,
            email = email,
            password = password,
            allowCleartext = allowCleartext,
            accessToken = token,
            tokenObtainedAt = obtainedAt,
            user = user,
        )
    }

    override suspend fun write(account: StoredAccount) {
        withContext(Dispatchers.IO) {
            val editor = preferences()
                .edit()
                .putString(KEY_SERVER_URL, account.serverUrl)
                .putString(KEY_EMAIL, account.email)
                .putString(KEY_PASSWORD, account.password)
                .putBoolean(KEY_ALLOW_CLEARTEXT, account.allowCleartext)
                .putString(KEY_TOKEN, account.accessToken)
            // Removing the key when the time is null keeps an old time from outliving the token it
            // belonged to.
            account.tokenObtainedAt?.let { editor.putLong(KEY_TOKEN_AT, it.toEpochMilli()) }
                ?: editor.remove(KEY_TOKEN_AT)
            writeUser(editor, account.user)
            // commit writes synchronously, so the change has been written by the time the
            // suspending call returns.
            editor.commit()
        }
    }

    override suspend fun updateToken(token: String?, obtainedAt: Instant?) {
        withContext(Dispatchers.IO) {
            // Only the token keys change; the server, credentials and user profile stay as they
            // were.
            val editor = preferences().edit().putString(KEY_TOKEN, token)
            obtainedAt?.let { editor.putLong(KEY_TOKEN_AT, it.toEpochMilli()) }
                ?: editor.remove(KEY_TOKEN_AT)
            editor.commit()
        }
    }

    override suspend fun clear() {
        withContext(Dispatchers.IO) {
            preferences().edit().clear().commit()
        }
    }

    private fun readUser(prefs: SharedPreferences): AuthUser? {
        // The user email decides whether a profile exists; the other fields fall back to id 0, the
        // email as display name, and the role user.
        val email = prefs.getString(KEY_USER_EMAIL, null) ?: return null
        return AuthUser(
            id = prefs.getLong(KEY_USER_ID, 0L),
            email = email,
            displayName = prefs.getString(KEY_USER_NAME, null)?.ifBlank { null } ?: email,
            role = prefs.getString(KEY_USER_ROLE, null)?.ifBlank { null } ?: "user",
            enabledModules = prefs.getString(KEY_USER_MODULES, null)
                ?.split(",")
                ?.map(String::trim)
                ?.filter(String::isNotEmpty)
                .orEmpty(),
        )
    }

    private fun writeUser(
        editor: SharedPreferences.Editor,
        user: AuthUser?,
    ): SharedPreferences.Editor {
        // A null user removes all five user keys, so readUser later returns null.
        return if (user == null) {
            editor
                .remove(KEY_USER_ID)
                .remove(KEY_USER_EMAIL)
                .remove(KEY_USER_NAME)
                .remove(KEY_USER_ROLE)
                .remove(KEY_USER_MODULES)
        } else {
            editor
                .putLong(KEY_USER_ID, user.id)
                .putString(KEY_USER_EMAIL, user.email)
                .putString(KEY_USER_NAME, user.displayName)
                .putString(KEY_USER_ROLE, user.role)
                .putString(KEY_USER_MODULES, user.enabledModules.joinToString(","))
        }
    }

    private companion object {
        const val TAG = "CredentialStore"
        const val FILE = "lifetrack-account"

        const val KEY_SERVER_URL = "server_url"
        const val KEY_EMAIL = "email"
        const val KEY_PASSWORD = "password"
        const val KEY_ALLOW_CLEARTEXT = "allow_cleartext"
        const val KEY_TOKEN = "access_token"
        const val KEY_TOKEN_AT = "access_token_at"
        const val KEY_USER_ID = "user_id"
        const val KEY_USER_EMAIL = "user_email"
        const val KEY_USER_NAME = "user_display_name"
        const val KEY_USER_ROLE = "user_role"
        const val KEY_USER_MODULES = "user_modules"

        const val NO_INSTANT = -1L
    }
}

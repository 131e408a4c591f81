/*
 * Persists update-check state in a private SharedPreferences file: the last check time, whether
 * automatic checks are on, the notified and dismissed version codes, and one pending download
 * record. Each getter turns a missing or sentinel value into a default or null. Each setter writes
 * a single key, except the pending download, which spans six keys written in one edit. Only that
 * record is committed synchronously; the other setters use the edit extension's default
 * asynchronous apply.
 */
package fr.sytavio.lifetrack.update.store

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import fr.sytavio.lifetrack.update.PendingDownload
import fr.sytavio.lifetrack.update.UpdateStore
import java.time.Instant

class SharedPreferencesUpdateStore(context: Context) : UpdateStore {
    /**
     * The application context is used so the store holds no reference to a shorter-lived context
     * passed in.
     */
    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * A missing key reads as NO_INSTANT and becomes null, so a stored epoch of exactly -1 ms also
     * reads back as null.
     */
    override fun lastCheckAt(): Instant? =
        prefs.getLong(KEY_LAST_CHECK, NO_INSTANT).takeIf { it != NO_INSTANT }?.let(Instant::ofEpochMilli)

    override fun setLastCheckAt(value: Instant?) {
        prefs.edit {
            // Removing the key on null makes the next lastCheckAt() return null through the
            // sentinel default.
            if (value == null) remove(KEY_LAST_CHECK) else putLong(KEY_LAST_CHECK, value.toEpochMilli())
        }
    }

    /**
     * Automatic checks count as enabled until explicitly turned off.
     */
    override fun automaticChecks(): Boolean =
        prefs.getBoolean(KEY_AUTOMATIC, true)

    override fun setAutomaticChecks(enabled: Boolean) {
        prefs.edit { putBoolean(KEY_AUTOMATIC, enabled) }
    }

    /**
     * Zero stands for no version notified yet; the same default applies to the dismissed code
     * below.
     */
    override fun notifiedVersionCode(): Int =
        prefs.getInt(KEY_NOTIFIED, 0)

    override fun setNotifiedVersionCode(value: Int) {
        prefs.edit { putInt(KEY_NOTIFIED, value) }
    }

    override fun dismissedVersionCode(): Int =
        prefs.getInt(KEY_DISMISSED, 0)

    override fun setDismissedVersionCode(value: Int) {
        prefs.edit { putInt(KEY_DISMISSED, value) }
    }

    override fun pendingDownload(): PendingDownload? {
        // Each required field must be present and valid, or the whole record is treated as absent;
        // for example, a blank hash or a stored version code of 0 returns null.
        val id = prefs.getLong(KEY_DOWNLOAD_ID, NO_ID).takeIf { it != NO_ID } ?: return null
        val file = prefs.getString(KEY_DOWNLOAD_FILE, null)?.takeIf(String::isNotBlank) ?: return null
        val sha = prefs.getString(KEY_DOWNLOAD_SHA, null)?.takeIf(String::isNotBlank) ?: return null
        val versionCode = prefs.getInt(KEY_DOWNLOAD_CODE, 0).takeIf { it > 0 } ?: return null
        return PendingDownload(
            downloadId = id,
            versionCode = versionCode,
            version = prefs.getString(KEY_DOWNLOAD_VERSION, null).orEmpty().ifBlank { versionCode.toString() },
            file = file,
            sha256 = sha,
            sizeBytes = prefs.getLong(KEY_DOWNLOAD_SIZE, 0L),
        )
    }

    override fun setPendingDownload(value: PendingDownload?) {
        // Written synchronously so the download record is on disk before the caller continues.
        prefs.edit(commit = true) {
            // All six keys are removed together so no partial record survives the clear.
            if (value == null) {
                remove(KEY_DOWNLOAD_ID)
                remove(KEY_DOWNLOAD_CODE)
                remove(KEY_DOWNLOAD_VERSION)
                remove(KEY_DOWNLOAD_FILE)
                remove(KEY_DOWNLOAD_SHA)
                remove(KEY_DOWNLOAD_SIZE)
            } else {
                putLong(KEY_DOWNLOAD_ID, value.downloadId)
                putInt(KEY_DOWNLOAD_CODE, value.versionCode)
                putString(KEY_DOWNLOAD_VERSION, value.version)
                putString(KEY_DOWNLOAD_FILE, value.file)
                putString(KEY_DOWNLOAD_SHA, value.sha256)
                putLong(KEY_DOWNLOAD_SIZE, value.sizeBytes)
            }
        }
    }

    private companion object {
        const val FILE = "lifetrack-updates"
        const val KEY_AUTOMATIC = "automatic_checks"
        const val KEY_DISMISSED = "dismissed_version_code"
        const val KEY_DOWNLOAD_CODE = "download_version_code"
        const val KEY_DOWNLOAD_FILE = "download_file"
        const val KEY_DOWNLOAD_ID = "download_id"
        const val KEY_DOWNLOAD_SHA = "download_sha256"
        const val KEY_DOWNLOAD_SIZE = "download_size"
        const val KEY_DOWNLOAD_VERSION = "download_version"
        const val KEY_LAST_CHECK = "last_check_at"
        const val KEY_NOTIFIED = "notified_version_code"

        // Sentinels stored in place of a missing download id or timestamp.
        const val NO_ID = -1L
        const val NO_INSTANT = -1L
    }
}

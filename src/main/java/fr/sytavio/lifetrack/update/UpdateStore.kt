/*
 * Persists update settings and bookkeeping through paired getters and setters: automatic checks,
 * dismissed and notified version codes, the last check time and a pending download.
 */
package fr.sytavio.lifetrack.update

import java.time.Instant

interface UpdateStore {
    fun automaticChecks(): Boolean

    fun dismissedVersionCode(): Int

    fun lastCheckAt(): Instant?

    fun notifiedVersionCode(): Int

    fun pendingDownload(): PendingDownload?

    fun setAutomaticChecks(enabled: Boolean)

    fun setDismissedVersionCode(value: Int)

    fun setLastCheckAt(value: Instant?)

    fun setNotifiedVersionCode(value: Int)

    fun setPendingDownload(value: PendingDownload?)
}

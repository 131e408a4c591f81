package fr.sytavio.lifetrack.update

import kotlinx.coroutines.flow.StateFlow

interface UpdateRepository {
    /**
     * As a StateFlow, a new collector gets the current snapshot at once, then every later change.
     */
    val state: StateFlow<UpdateSnapshot>

    suspend fun setAutomaticChecks(enabled: Boolean)

    suspend fun checkOnLaunch(): UpdateCheck

    suspend fun checkOnSync(): UpdateCheck

    /** Check requested explicitly by the user. */
    suspend fun checkNow(): UpdateCheck

    suspend fun download(release: ApkRelease)

    suspend fun refreshDownloadProgress()

    suspend fun onDownloadFinished(downloadId: Long)

    suspend fun reveal()

    suspend fun dismiss()

    /** The server's downloads page, or null when no server is known. */
    suspend fun downloadsPageUrl(): String?

    suspend fun reset()
}

/*
 * Keeps the app's self-update state in one StateFlow and moves it through checking, downloading,
 * SHA-256 verification and readiness of an APK. Checks from the launch, sync and manual triggers
 * share one mutex-guarded routine: it consults UpdateCheckBudget, fetches the manifest from the
 * current server, picks a newer release, notifies once per version and publishes through conclude.
 * A download is enqueued with the downloader and saved in the store as pending.
 * refreshDownloadProgress polls it, and onDownloadFinished verifies the digest before moving to
 * Ready. The pending entry survives restarts through the store, and init turns it back into a
 * Downloading phase.
 */
package fr.sytavio.lifetrack.update

import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The single owner of update state: checks, download and verification of the APK.
 *
 * @property installedVersionCode the version code of this build.
 */
class DefaultUpdateRepository(
    private val servers: UpdateServerSource,
    private val manifests: ApkManifestClient,
    private val store: UpdateStore,
    private val downloads: ApkDownloader,
    private val digests: ApkFileDigest,
    private val notifier: UpdateNotifier,
    private val installedVersionCode: Int,
    private val installedVersion: String,
    private val now: () -> Instant = { Instant.now() },
) : UpdateRepository {

    // Seeded from the persisted check time and automatic-check setting, so the snapshot matches
    // the store before any check runs.
    private val mutable = MutableStateFlow(
        UpdateSnapshot(
            installedVersion = installedVersion,
            installedVersionCode = installedVersionCode,
            lastCheckAt = store.lastCheckAt(),
            automaticChecks = store.automaticChecks(),
        ),
    )

    override val state: StateFlow<UpdateSnapshot> = mutable.asStateFlow()

    // Checks from launch, sync and manual triggers run one at a time.
    private val lock = Mutex()

    // Runs after mutable is initialised because it is declared above. The restored phase carries
    // only the release, with progress at its defaults, until refreshDownloadProgress polls the
    // downloader.
    init {
        // Restore a download still pending from an earlier run.
        store.pendingDownload()?.let { pending ->
            mutable.update { it.copy(phase = UpdatePhase.Downloading(pending.toRelease())) }
        }
    }

    override suspend fun checkOnLaunch(): UpdateCheck = check(UpdateCheckTrigger.LAUNCH)

    override suspend fun checkOnSync(): UpdateCheck = check(UpdateCheckTrigger.SYNC)

    override suspend fun checkNow(): UpdateCheck = check(UpdateCheckTrigger.MANUAL)

    private suspend fun check(trigger: UpdateCheckTrigger): UpdateCheck = lock.withLock {
        val automatic = store.automaticChecks()
        // A skipped check does not go through conclude, so lastCheckResult and completedChecks
        // stay unchanged and only the stored values are re-published.
        if (!UpdateCheckBudget.shouldCheck(trigger, store.lastCheckAt(), now(), automatic)) {
            mutable.update { it.copy(lastCheckAt = store.lastCheckAt(), automaticChecks = automatic) }
            return@withLock UpdateCheck.Skipped
        }

        // Announce it before the network, except while a download is under way or for a sync
        // check.
        val busy = mutable.value.phase.let {
            // Downloading, Verifying and Ready are never replaced by a check: every outcome below
            // passes a null phase while busy.
            it is UpdatePhase.Downloading || it is UpdatePhase.Verifying || it is UpdatePhase.Ready
        }
        // A background check leaves phase and dismissed alone on failure. For example, a failing
        // sync check keeps an Available banner visible instead of showing an error.
        val background = trigger == UpdateCheckTrigger.SYNC || busy
        if (!background) mutable.update { it.copy(phase = UpdatePhase.Checking) }

        val server = servers.current()
        // A blank URL counts the same as no server. Once baseUrl is non-null, server is non-null
        // too, which lets the fetch read server.allowCleartext.
        val baseUrl = server?.baseUrl?.takeIf { it.isNotBlank() }
        if (baseUrl == null) {
            // Unlike the network outcomes below, this path does not stamp lastCheckAt in the store
            // or the snapshot.
            return@withLock conclude(
                result = UpdateCheck.Failed(UpdateFailure.NOT_CONFIGURED),
                phase = if (background) null else UpdatePhase.Failed(UpdateFailure.NOT_CONFIGURED),
                dismissed = if (background) null else false,
                automaticChecks = automatic,
            )
        }

        val outcome = manifests.fetch(baseUrl, allowCleartext = server.allowCleartext)
        val checkedAt = now()
        // Stamped even on failure.
        store.setLastCheckAt(checkedAt)

        if (outcome is ManifestResult.Failed) {
            return@withLock conclude(
                result = UpdateCheck.Failed(outcome.failure),
                phase = if (background) null else UpdatePhase.Failed(outcome.failure),
                dismissed = if (background) null else false,
                lastCheckAt = checkedAt,
                automaticChecks = automatic,
            )
        }

        // The cast relies on Ok being the only other ManifestResult; any other subtype would throw
        // ClassCastException here.
        val manifest = (outcome as ManifestResult.Ok).manifest
        // Null means the manifest holds nothing above installedVersionCode.
        val release = UpdateVersions.newerThan(installedVersionCode, manifest)

        if (release == null) {
            // Nothing newer: the phase is left alone while a download is under way.
            return@withLock conclude(
                result = UpdateCheck.UpToDate,
                phase = if (busy) null else UpdatePhase.UpToDate,
                dismissed = if (busy) null else false,
                lastCheckAt = checkedAt,
                automaticChecks = automatic,
            )
        }

        // One notification per version.
        if (store.notifiedVersionCode() < release.versionCode) {
            // Sent even for sync or busy checks. If version 41 was notified and 42 arrives, this
            // notifies and stores 42, and later checks that find 42 stay silent.
            notifier.notifyAvailable(release)
            store.setNotifiedVersionCode(release.versionCode)
        }

        // A sync check that finds a release still shows Available unless busy. The release stays
        // dismissed when the stored dismissed code is at least its version: dismissing 42 hides 42
        // but not 43.
        conclude(
            result = UpdateCheck.Available(release),
            phase = if (busy) null else UpdatePhase.Available(release),
            dismissed = if (busy) null else store.dismissedVersionCode() >= release.versionCode,
            lastCheckAt = checkedAt,
            automaticChecks = automatic,
        )
    }

    /** Publishes the outcome of a check in one shot, then hands it back. */
    private fun conclude(
        result: UpdateCheck,
        phase: UpdatePhase?,
        dismissed: Boolean?,
        automaticChecks: Boolean,
        lastCheckAt: Instant? = null,
    ): UpdateCheck {
        // A single atomic update, so collectors never see a new phase paired with an old result. A
        // null argument keeps the current value, and completedChecks counts only concluded checks.
        mutable.update {
            it.copy(
                phase = phase ?: it.phase,
                lastCheckAt = lastCheckAt ?: it.lastCheckAt,
                automaticChecks = automaticChecks,
                lastCheckResult = result,
                completedChecks = it.completedChecks + 1,
                dismissed = dismissed ?: it.dismissed,
            )
        }
        return result
    }

    override suspend fun download(release: ApkRelease) {
        // Same version already pending: keep it while it runs or once finished, otherwise drop it.
        val current = store.pendingDownload()
        // A pending or running download of this version returns without re-enqueuing, and a
        // finished one goes straight to verification. Any other status discards that entry and
        // starts over.
        if (current != null && current.versionCode == release.versionCode) {
            when (downloads.status(current.downloadId)) {
                is DownloadStatus.Pending, is DownloadStatus.Running -> return
                is DownloadStatus.Successful -> return onDownloadFinished(current.downloadId)
                else -> downloads.remove(current.downloadId)
            }
        }

        val baseUrl = servers.current()?.baseUrl?.takeIf { it.isNotBlank() }
        if (baseUrl == null) {
            // The failure keeps the release attached, unlike the check-time NOT_CONFIGURED
            // failure.
            mutable.update { it.copy(phase = UpdatePhase.Failed(UpdateFailure.NOT_CONFIGURED, release)) }
            return
        }

        val id = downloads.enqueue(
            url = release.downloadUrl(baseUrl),
            fileName = release.file,
            title = release.version,
            description = release.file,
        )
        if (id == null) {
            // Refused by the downloader.
            mutable.update { it.copy(phase = UpdatePhase.Failed(UpdateFailure.DOWNLOAD_FAILED, release)) }
            return
        }

        // Persisted before the snapshot changes, so a restart or a later refresh can find the
        // download. Cancelling removes the availability notification.
        store.setPendingDownload(PendingDownload.of(id, release))
        notifier.cancel()
        // Progress starts at zero against the manifest's announced size until polling reports real
        // numbers.
        mutable.update {
            it.copy(
                phase = UpdatePhase.Downloading(release, downloadedBytes = 0L, totalBytes = release.sizeBytes),
                dismissed = false,
            )
        }
    }

    // Does nothing when no download is pending.
    override suspend fun refreshDownloadProgress() {
        val pending = store.pendingDownload() ?: return
        when (val status = downloads.status(pending.downloadId)) {
            is DownloadStatus.Running -> mutable.update {
                // If the system reports a total of zero or less, the release's sizeBytes is shown
                // instead.
                it.copy(
                    phase = UpdatePhase.Downloading(
                        release = pending.toRelease(),
                        downloadedBytes = status.downloadedBytes,
                        // The announced size while the system does not know it yet.
                        totalBytes = if (status.totalBytes > 0) status.totalBytes else pending.sizeBytes,
                    ),
                )
            }
            is DownloadStatus.Successful -> onDownloadFinished(pending.downloadId)
            is DownloadStatus.Failed -> {
                // Both the downloader entry and the stored record go, so the next download starts
                // fresh instead of reusing this one.
                downloads.remove(pending.downloadId)
                store.setPendingDownload(null)
                mutable.update {
                    it.copy(phase = UpdatePhase.Failed(UpdateFailure.DOWNLOAD_FAILED, pending.toRelease()))
                }
            }
            // Unknown means the downloader could not tell; the next refresh asks again.
            is DownloadStatus.Pending, DownloadStatus.Unknown -> Unit
        }
    }

    // Reached from polling, from download and from outside callers. An id other than the pending
    // one is ignored, so a completion for an unrelated download changes nothing.
    override suspend fun onDownloadFinished(downloadId: Long) {
        val pending = store.pendingDownload()
        if (pending == null || pending.downloadId != downloadId) return
        val release = pending.toRelease()

        // Status is checked again because callers may pass an id without knowing how it ended.
        if (downloads.status(downloadId) == DownloadStatus.Failed) {
            downloads.remove(downloadId)
            store.setPendingDownload(null)
            mutable.update { it.copy(phase = UpdatePhase.Failed(UpdateFailure.DOWNLOAD_FAILED, release)) }
            return
        }
        // A finished download without a local file counts as a download failure.
        val file = downloads.localPath(downloadId)
        if (file == null) {
            downloads.remove(downloadId)
            store.setPendingDownload(null)
            mutable.update { it.copy(phase = UpdatePhase.Failed(UpdateFailure.DOWNLOAD_FAILED, release)) }
            return
        }

        // Published before hashing, so the UI shows verification while the digest of a large file
        // is computed.
        mutable.update { it.copy(phase = UpdatePhase.Verifying(release)) }
        val actual = digests.sha256(file)
        if (!Sha256.matches(release.sha256, actual)) {
            // Never offer an APK whose digest does not match.
            digests.delete(file)
            downloads.remove(downloadId)
            store.setPendingDownload(null)
            mutable.update { it.copy(phase = UpdatePhase.Failed(UpdateFailure.CHECKSUM_MISMATCH, release)) }
            return
        }

        // Cleared only once the file is verified.
        store.setPendingDownload(null)
        // If the process stops during hashing, the pending record is still stored and init
        // restores Downloading. Ready clears dismissed so the install prompt shows.
        mutable.update { it.copy(phase = UpdatePhase.Ready(release, file), dismissed = false) }
    }

    override suspend fun setAutomaticChecks(enabled: Boolean) {
        store.setAutomaticChecks(enabled)
        // Only the setting changes here; running checks are neither started nor cancelled.
        mutable.update { it.copy(automaticChecks = enabled) }
    }

    override suspend fun dismiss() {
        // With no release in the current snapshot, nothing is persisted and only the flag is
        // raised for this session.
        mutable.value.release?.let { store.setDismissedVersionCode(it.versionCode) }
        mutable.update { it.copy(dismissed = true) }
    }

    override suspend fun downloadsPageUrl(): String? = servers.current()?.baseUrl
        // Blank counts as "not configured".
        ?.takeIf { it.isNotBlank() }
        ?.let { it.trimEnd('/') + "/downloads/" }

    override suspend fun reveal() {
        // Zero is below any positive version code, so the next check that finds a release does not
        // treat it as dismissed.
        store.setDismissedVersionCode(0)
        mutable.update { it.copy(dismissed = false) }
    }

    override suspend fun reset() {
        // Clears the download and the notification, but the stored notified code stays, so a later
        // check finding the same version does not notify again.
        store.pendingDownload()?.let { downloads.remove(it.downloadId) }
        store.setPendingDownload(null)
        notifier.cancel()
        mutable.update { it.copy(phase = UpdatePhase.Idle, dismissed = false) }
    }
}

package fr.sytavio.lifetrack.ui.update

import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.update.UpdateModule
import fr.sytavio.lifetrack.update.UpdatePhase
import fr.sytavio.lifetrack.update.UpdateRepository
import fr.sytavio.lifetrack.update.install.ApkInstaller
import fr.sytavio.lifetrack.update.install.InstallLaunch
import fr.sytavio.lifetrack.update.install.InstallReadiness
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the update experience. Launch checks and manual checks go through the same repository;
 * download progress is polled into the repository; installs start only from a user action.
 */
class UpdateViewModel(
    private val repository: UpdateRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(UpdateUiState())
    val state: StateFlow<UpdateUiState> = _state.asStateFlow()

    /** Single poller guard so two starts never run two pollers at once. */
    private var progressPolling = false

    init {
        viewModelScope.launch {
            repository.state.collect { update ->
                _state.update { it.copy(update = update) }
                // This is called on every Downloading emission, not just the first, and relies on
                // the guard to stay single.
                if (update.phase is UpdatePhase.Downloading) startProgressPolling()
            }
        }
    }

    /** The launch check, delegated to [UpdateRepository.checkOnLaunch]. */
    fun onLaunch() {
        viewModelScope.launch { repository.checkOnLaunch() }
    }

    /** "Check now" / "Check for updates". */
    fun onCheckNow() {
        viewModelScope.launch { repository.checkNow() }
    }

    /** The user opened the update notification: reveal the nudge, then run the launch check. */
    fun onNotificationOpened() {
        viewModelScope.launch {
            // Reveal runs first so the nudge is visible before the launch check updates state.
            repository.reveal()
            repository.checkOnLaunch()
        }
    }

    fun onAutomaticChecksChange(enabled: Boolean) {
        viewModelScope.launch { repository.setAutomaticChecks(enabled) }
    }

    /** Starts the download of the current release. No-op without a release. */
    fun onDownload() {
        val release = _state.value.update.release ?: return
        viewModelScope.launch { repository.download(release) }
    }

    fun onDismiss() {
        _state.update { it.copy(installerMissing = false) }
        viewModelScope.launch { repository.dismiss() }
    }

    fun onRetry() {
        viewModelScope.launch {
            // The repository is reset before checking again.
            repository.reset()
            repository.checkNow()
        }
    }

    /** Fresh tap on Install: re-check readiness at tap time and arm the right recovery sheet. */
    fun onInstall(context: Context) {
        val ready = _state.value.update.phase as? UpdatePhase.Ready ?: return
        when {
            // Readiness is checked at tap time and before any install attempt; when unknown
            // sources are needed, only the prompt is armed and nothing is launched.
            ApkInstaller.installState(context) == InstallReadiness.NEEDS_UNKNOWN_SOURCES ->
                _state.update { it.copy(unknownSourcesRequired = true) }
            else ->
                when (ApkInstaller.install(context, ready.localPath)) {
                    InstallLaunch.STARTED -> _state.update {
                        it.copy(unknownSourcesRequired = false, installerMissing = false, messageRes = null)
                    }
                    InstallLaunch.FILE_MISSING ->
                        postMessage(R.string.update_install_file_missing)
                    InstallLaunch.NO_INSTALLER ->
                        _state.update {
                            it.copy(unknownSourcesRequired = false, installerMissing = true, messageRes = null)
                        }
                }
        }
    }

    fun onOpenUnknownSourcesSettings(context: Context) {
        if (!ApkInstaller.openUnknownSourcesSettings(context)) {
            postMessage(R.string.update_failure_install_unavailable)
        }
    }

    fun onOpenDownloadedFile(context: Context) {
        val ready = _state.value.update.phase as? UpdatePhase.Ready
        // The file is opened only when the phase is Ready; otherwise the failure message is shown.
        val opened = ready != null && ApkInstaller.openDownloadedFile(context, ready.localPath)
        if (!opened) postMessage(R.string.update_failure_install_unavailable)
    }

    fun onOpenDownloadsPage(context: Context) {
        viewModelScope.launch {
            val url = repository.downloadsPageUrl()
            if (url == null || !ApkInstaller.openDownloadUrl(context, url)) {
                postMessage(R.string.update_failure_install_unavailable)
            }
        }
    }

    fun onMessageShown() {
        _state.update { it.copy(messageRes = null) }
    }

    /**
     * Polls [UpdateRepository.refreshDownloadProgress] once a second while the phase is
     * Downloading; the phase is re-checked before each refresh.
     */
    private fun startProgressPolling() {
        // The flag is set before the coroutine starts, so repeated Downloading emissions from the
        // collector return here instead of starting a second poller.
        if (progressPolling) return
        progressPolling = true
        viewModelScope.launch {
            try {
                // The phase is re-read each pass, so polling stops after the first refresh that
                // moves the repository out of Downloading. Refresh runs before the delay, so the
                // first refresh happens immediately.
                while (_state.value.update.phase is UpdatePhase.Downloading) {
                    repository.refreshDownloadProgress()
                    delay(POLL_MILLIS)
                }
            } finally {
                // This also runs when the loop ends by cancellation, such as the ViewModel being
                // cleared, so a later Downloading phase can start polling again.
                progressPolling = false
            }
        }
    }

    private fun postMessage(@StringRes textRes: Int) {
        // Every message also closes the unknown-sources sheet.
        _state.update { it.copy(messageRes = textRes, unknownSourcesRequired = false) }
    }

    companion object {
        private const val POLL_MILLIS = 1_000L

        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The application context is passed, not the caller's context.
                UpdateViewModel(UpdateModule.updateRepository(context.applicationContext))
            }
        }
    }
}

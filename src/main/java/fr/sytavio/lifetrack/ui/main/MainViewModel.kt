package fr.sytavio.lifetrack.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.BuildConfig
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.session.SessionAction
import fr.sytavio.lifetrack.session.SessionGuard
import fr.sytavio.lifetrack.session.SessionReset
import fr.sytavio.lifetrack.sync.ConfigurationResult
import fr.sytavio.lifetrack.sync.ConfigurationValidator
import fr.sytavio.lifetrack.sync.ConnectionTest
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.SyncMode
import fr.sytavio.lifetrack.sync.SyncOutcome
import fr.sytavio.lifetrack.sync.SyncRepository
import fr.sytavio.lifetrack.sync.health.HealthDataPreferences
import fr.sytavio.lifetrack.sync.health.HealthLocalStore
import java.time.Clock
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State holder of the main screen.
 *
 * Every action delegates to the [SyncRepository]. The only thing computed locally is the
 * ticker ([TICK_MILLIS]) that refreshes the "now" reference used for relative dates.
 */
@Suppress("TooManyFunctions")
class MainViewModel(
    private val repository: SyncRepository,
    private val clock: Clock = Clock.systemUTC(),
    private val dataPreferences: HealthDataPreferences = HealthDataPreferences.fixed(),
    /** Raw Health Connect records, to enrich the screen; optional in tests. */
    private val localStore: HealthLocalStore? = null,
    /** To forget the server session when it changes at save time; `null` → no-op. */
    private val session: SessionReset? = null,
    /** Default URL applied when none has been saved. */
    private val defaultServerUrl: String = BuildConfig.DEFAULT_SERVER_URL,
) : ViewModel() {
    /** Counter used to mint unique [TransientMessage.id] and session-cleared notice values. */
    private var messageCounter = 0L

    /** Identifies the latest connection test, so only its result is shown. */
    private var connectionTestGeneration = 0L

    /**
     * Starts in loading state until bootstrap has read the saved configuration.
     */
    private val _state =
        MutableStateFlow(
            MainUiState(
                now = clock.instant(),
                loading = true,
            ),
        )
    val state: StateFlow<MainUiState> = _state.asStateFlow()

    /**
     * The collectors start before bootstrap, so repository state and events can arrive while
     * loading is still true.
     */
    init {
        observeRepositoryState()
        observeEvents()
        startClockTicker()
        viewModelScope.launch { bootstrap() }
    }

    /** Continuously mirrors the sync state read from the repository. */
    private fun observeRepositoryState() {
        viewModelScope.launch {
            repository.state.collect { newState ->
                _state.update { it.copy(sync = newState) }
            }
        }
    }

    /** Continuously mirrors the event journal. */
    private fun observeEvents() {
        viewModelScope.launch {
            repository.events().collect { events ->
                _state.update { it.copy(events = events) }
            }
        }
    }

    /** Refreshes the "now" reference for relative dates. */
    private fun startClockTicker() {
        viewModelScope.launch {
            // The loop ends only when viewModelScope is cancelled; delay is the cancellation
            // point.
            while (true) {
                delay(TICK_MILLIS)
                _state.update { it.copy(now = clock.instant()) }
            }
        }
    }

    /** Loads the saved configuration as well as the permissions to request. */
    private suspend fun bootstrap() {
        // When nothing is saved, the default URL is applied only if the field is still blank.
        val saved = repository.configuration()
        _state.update {
            it.copy(
                form = saved?.let { config -> ServerFormState.from(config) }
                    ?: it.form.copy(
                        // No saved account → propose the default URL as-is.
                        serverUrl = it.form.serverUrl.ifBlank { defaultServerUrl },
                    ),
                savedConfiguration = saved,
                requiredPermissions = repository.requiredPermissions(),
                now = clock.instant(),
                loading = false,
            )
        }
        // Runs after the configuration is loaded, so the environment reflects the saved account.
        refreshEnvironment()
    }

    /** Called back when the screen returns to the foreground: re-reads the environment. */
    fun onResume() {
        viewModelScope.launch { refreshEnvironment() }
    }

    /** Queries the repository, then pushes the result into the UI state. */
    private suspend fun refreshEnvironment() {
        // The repository state is refreshed first, so the permission and reliability reads below
        // see it.
        repository.refreshState()
        val granted = repository.grantedPermissions()
        val reliability = repository.backgroundReliability()
        _state.update {
            it.copy(
                grantedPermissions = granted,
                requiredPermissions = repository.requiredPermissions(),
                enabledDataTypes = dataPreferences.enabled(),
                neverSyncedTypes = neverSyncedTypes(),
                discardNotes = localStore?.read()?.notes ?: emptyList(),
                reliability = reliability,
                now = clock.instant(),
            )
        }
    }

    /** Types for which no sync has ever occurred. Empty if local data is unavailable. */
    private fun neverSyncedTypes(): Set<String> {
        // Without a local store no type is reported as never synced.
        val snapshot = localStore?.read() ?: return emptySet()
        return HealthDataType.entries
            .filter { snapshot.neverSeen(it.name) }
            .map { it.name }
            .toSet()
    }

    fun onServerUrlChange(value: String) = updateForm { it.copy(serverUrl = value) }

    /** Normalizes the field once it loses focus. */
    fun onServerUrlFocusLost() = updateForm {
        it.copy(serverUrl = ConfigurationValidator.normalizeServerUrl(it.serverUrl), urlTouched = true)
    }

    /**
     * Whitespace anywhere is removed, e.g. "ab c\n" becomes "abc".
     */
    fun onDeviceKeyChange(value: String) = updateForm {
        // The key never carries whitespace.
        it.copy(deviceKey = value.filterNot(Char::isWhitespace))
    }

    fun onDeviceKeyFocusLost() = updateForm { it.copy(keyTouched = true) }

    fun onToggleKeyVisibility() = updateForm { it.copy(keyVisible = !it.keyVisible) }

    fun onAllowCleartextChange(value: Boolean) = updateForm { it.copy(allowCleartext = value) }

    fun onWifiOnlyChange(value: Boolean) = updateForm { it.copy(wifiOnly = value) }

    fun onIntervalChange(minutes: Long) = updateForm { it.copy(intervalMinutes = minutes) }

    fun onHistoryDaysChange(days: Int) = updateForm { it.copy(historyDays = days) }

    fun onToggleAdvanced() = updateForm { it.copy(advancedExpanded = !it.advancedExpanded) }

    /**
     * Unlike updateForm, this is a direct update, because closing the field must read the saved
     * configuration from the same state snapshot.
     */
    fun onToggleServerField() {
        _state.update { current ->
            val expanding = !current.form.serverFieldExpanded
            current.copy(
                form = current.form.copy(
                    serverFieldExpanded = expanding,
                    // Opening the field keeps the current value; closing it cancels an edit in
                    // progress and restores the saved URL, or the default one.
                    serverUrl = if (expanding) current.form.serverUrl else (current.savedConfiguration?.serverUrl ?: defaultServerUrl),
                    urlTouched = if (expanding) current.form.urlTouched else false,
                ),
                // Toggling the field resets the connection test.
                connectionTest = ConnectionTestUi.Idle,
            )
        }
    }

    /**
     * Every form edit goes through here, so any change resets a passed or failed connection test
     * to Idle.
     */
    private fun updateForm(transform: (ServerFormState) -> ServerFormState) {
        _state.update {
            it.copy(
                form = transform(it.form),
                // Any edit invalidates the connection test.
                connectionTest = ConnectionTestUi.Idle,
            )
        }
    }

    /**
     * The "Tester la connexion" button: probes the server and reports the result.
     * Never saves the configuration.
     */
    fun onTestConnection() {
        val configuration = _state.value.form.toConfiguration()
        // Validates the form's current values, not the saved configuration. On errors no probe is
        // launched.
        if (ConfigurationValidator.validate(configuration).isNotEmpty()) {
            _state.update { it.copy(form = it.form.copy(submitAttempted = true)) } // surface the field errors
            return
        }
        // Set synchronously so the UI shows progress before the coroutine starts.
        _state.update { it.copy(connectionTest = ConnectionTestUi.Running) }
        val generation = ++connectionTestGeneration
        viewModelScope.launch {
            val result = repository.testConnection(configuration)
            _state.update {
                // A result is dropped once the form was edited or a newer test started.
                if (generation != connectionTestGeneration || it.connectionTest != ConnectionTestUi.Running) return@update it
                it.copy(
                    connectionTest =
                        when (result) {
                            is ConnectionTest.Ok -> ConnectionTestUi.Ok
                            is ConnectionTest.Failed ->
                                ConnectionTestUi.Failed(result.failure, result.httpStatus, result.serverMessage)
                        },
                )
            }
        }
    }

    fun onSave() {
        // Set before the validity check, so an invalid form still shows its field errors.
        _state.update { it.copy(form = it.form.copy(submitAttempted = true)) }
        val form = _state.value.form
        // Nothing is saved or scheduled while the form is invalid; only the submitted flag
        // changes.
        if (!form.isValid) return
        val configuration = form.toConfiguration()
        _state.update { it.copy(busy = BusyAction.SAVING) }
        viewModelScope.launch {
            // A rejected configuration clears the busy flag and leaves the form as typed, without
            // scheduling or touching the session.
            when (repository.saveConfiguration(configuration)) {
                is ConfigurationResult.Invalid -> {
                    _state.update { it.copy(busy = null) }
                    postMessage(R.string.server_save_rejected)
                    return@launch
                }

                is ConfigurationResult.Saved -> Unit
            }
            // Saving (re)schedules the background sync with the fresh configuration.
            repository.schedulePeriodicSync()
            // Commit the saved configuration before the session check.
            _state.update {
                // Rebuilds the form from what was saved, so edits are dropped and touched flags
                // reset, while keeping the advanced section's open state.
                it.copy(
                    form = ServerFormState.from(configuration)
                        .copy(advancedExpanded = it.form.advancedExpanded),
                    savedConfiguration = configuration,
                    busy = null,
                )
            }
            // Compare the persisted session URL with the one being saved.
            val cleared = clearSessionIfServerChanged(configuration.serverUrl)
            // Only one message is posted: the signed-out notice replaces the plain "saved" message
            // when the session was cleared.
            if (cleared) {
                postMessage(R.string.update_server_changed_signed_out)
            } else {
                postMessage(R.string.server_saved)
            }
            refreshEnvironment()
        }
    }

    /** Clears the saved configuration, stops the background sync and resets the form. */
    fun onForgetConfiguration() {
        _state.update { it.copy(busy = BusyAction.FORGETTING) }
        viewModelScope.launch {
            // The configuration is cleared before the periodic sync is cancelled.
            repository.clearConfiguration()
            repository.cancelPeriodicSync()
            _state.update {
                it.copy(
                    form = ServerFormState(),
                    connectionTest = ConnectionTestUi.Idle,
                    savedConfiguration = null,
                    busy = null,
                )
            }
            postMessage(R.string.server_forgotten)
            refreshEnvironment()
        }
    }

    /**
     * If the saved session does not match the new server: clears it and emits a nonce to
     * show a notice. Otherwise returns `false`, without a notice.
     */
    private suspend fun clearSessionIfServerChanged(newServerUrl: String): Boolean {
        // With no session handler, the server is treated as unchanged and no notice is emitted.
        val reset = session ?: return false
        val persistedUrl = reset.accountServerUrl()
        if (SessionGuard.evaluate(persistedUrl, newServerUrl) != SessionAction.CLEAR) return false
        reset.clear()
        // Uses the same counter as postMessage, so a session-cleared id never equals a message id.
        // The prefix increment makes the first value 1 rather than 0.
        val clearedId = ++messageCounter
        _state.update { it.copy(sessionCleared = clearedId) }
        return true
    }

    /** Acknowledges the "session cleared" notice so it is only shown once. */
    fun onSessionClearedHandled(id: Long) {
        // Clears only when the id matches, so acknowledging an older notice cannot drop a newer
        // one emitted in between.
        _state.update { if (it.sessionCleared == id) it.copy(sessionCleared = null) else it }
    }

    /** Synchronizes on demand, in the requested mode. */
    fun onSyncNow(mode: SyncMode = SyncMode.INCREMENTAL) {
        // A second request is ignored while the state reports a sync in progress.
        if (_state.value.isSyncing) return
        viewModelScope.launch {
            // The full history runs as background work with its own notification.
            if (mode == SyncMode.FULL_HISTORY) {
                postMessage(if (repository.startFullHistoryImport()) R.string.status_syncing else R.string.status_sync_blocked)
                refreshEnvironment()
                return@launch
            }
            when (val outcome = repository.syncNow(mode)) {
                is SyncOutcome.Success ->
                    postMessage(
                        if (outcome.sent == 0) R.string.status_nothing_new else R.string.status_sync_done,
                    )

                is SyncOutcome.Failure -> postMessage(R.string.status_sync_failed)
            }
            refreshEnvironment()
        }
    }

    fun onClearQueue() {
        _state.update { it.copy(busy = BusyAction.CLEARING_QUEUE) }
        viewModelScope.launch {
            repository.clearQueue()
            _state.update { it.copy(busy = null) }
            postMessage(R.string.queue_cleared)
            refreshEnvironment()
        }
    }

    /** Disables / re-enables background sync. */
    fun onSchedulingChange(enabled: Boolean) {
        _state.update { it.copy(busy = BusyAction.SCHEDULING) }
        viewModelScope.launch {
            if (enabled) repository.schedulePeriodicSync() else repository.cancelPeriodicSync()
            _state.update { it.copy(busy = null) }
            refreshEnvironment()
        }
    }

    /** The permissions to request: those required by the repository. */
    fun allPermissionsToRequest(): Set<String> = _state.value.requiredPermissions

    /**
     * Activates a type and returns the permissions to request for it: its requestable
     * permissions minus those of the disabled types, plus its own permission.
     */
    fun onEnableDataType(type: HealthDataType): Set<String> {
        // The state is updated synchronously so the returned set and the UI agree before the
        // refresh completes.
        dataPreferences.setEnabled(type, true)
        val enabled = dataPreferences.enabled()
        _state.update { it.copy(enabledDataTypes = enabled) }
        viewModelScope.launch { refreshEnvironment() }
        // Collects the permissions of every type that is not enabled. For example, if the type can
        // request {A, B} and a disabled type owns B, the result is {A} plus the type's own
        // permission.
        val disabledPermissions = HealthDataType.entries.minus(enabled).map { it.permission }.toSet()
        // The type's own permission is added after the subtraction, so it is always returned, even
        // when a disabled type shares it.
        return type.requestablePermissions.minus(disabledPermissions) + type.permission
    }

    /** Deactivates a type. Nothing is revoked. */
    fun onDisableDataType(type: HealthDataType) {
        dataPreferences.setEnabled(type, false)
        _state.update { it.copy(enabledDataTypes = dataPreferences.enabled()) }
        viewModelScope.launch { refreshEnvironment() }
    }

    /**
     * The request's result: it replaces the displayed set, and the request itself is
     * remembered.
     */
    fun onPermissionsResult(granted: Set<String>) {
        // Shown immediately. lastPermissionRequestGranted keeps the raw result even after refreshEnvironment
        // replaces grantedPermissions.
        _state.update { it.copy(grantedPermissions = granted, lastPermissionRequestGranted = granted) }
        // Re-reading the environment refines the state; the set passed above stays the fallback.
        viewModelScope.launch { refreshEnvironment() }
    }

    private fun postMessage(
        textRes: Int,
        formatArg: String? = null,
    ) {
        // Incremented before building the message, so posting the same text twice still yields a
        // new id and the message is shown again.
        messageCounter++
        _state.update { it.copy(transientMessage = TransientMessage(messageCounter, textRes, formatArg)) }
    }

    /** Acknowledges that the message has been shown so it is only displayed once. */
    fun onMessageShown(id: Long) {
        // Same id check as for the session notice: a late acknowledgment cannot hide a message
        // posted after it.
        _state.update { if (it.transientMessage?.id == id) it.copy(transientMessage = null) else it }
    }

    companion object {
        /** The clock's UI tick. */
        private const val TICK_MILLIS = 30_000L

        /**
         * Assembles the ViewModel with its dependencies.
         */
        @Suppress("LongParameterList")
        fun factory(
            repository: SyncRepository,
            clock: Clock = Clock.systemUTC(),
            healthDataPreferences: HealthDataPreferences = HealthDataPreferences.fixed(),
            healthLocalStore: HealthLocalStore? = null,
            sessionReset: SessionReset? = null,
        ): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    // defaultServerUrl is not passed here, so the app's default URL
                    // (BuildConfig.DEFAULT_SERVER_URL) always applies through this factory.
                    MainViewModel(repository, clock, healthDataPreferences, healthLocalStore, sessionReset)
                }
            }
    }
}

/*
 * Keeps the device-key settings screen state in one MutableStateFlow, exposed read-only as state
 * and changed only through copy-based updates. Expanding the section loads keys lazily. Create and
 * revoke run the repository write in viewModelScope; on success they clear busy and reload the
 * list through load, and on refusal they show the message. Revocation takes two steps: onAskRevoke
 * stores the target and onConfirmRevoke consumes it.
 */
package fr.sytavio.lifetrack.ui.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.devicekey.DeviceKey
import fr.sytavio.lifetrack.data.devicekey.DeviceKeyRepository
import fr.sytavio.lifetrack.data.devicekey.DeviceKeyWriteResult
import fr.sytavio.lifetrack.sync.SyncFailure
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DeviceKeysViewModel(private val repository: DeviceKeyRepository) : ViewModel() {

    private val mutable = MutableStateFlow(DeviceKeysUiState())
    val state: StateFlow<DeviceKeysUiState> = mutable.asStateFlow()

    fun onToggleExpanded() {
        // The direction is taken from the value before the update. Keys load only when expanding
        // with an empty list, so an empty result reloads on each expand.
        val willExpand = !mutable.value.expanded
        mutable.update { it.copy(expanded = willExpand) }
        if (willExpand && mutable.value.keys.isEmpty()) refresh()
    }

    fun refresh() {
        // The loading flag is set synchronously before the coroutine starts, and any old error is
        // cleared.
        mutable.update { it.copy(loading = true, error = null) }
        viewModelScope.launch { load() }
    }

    fun onCreate(name: String, onKeyCreated: (String) -> Unit) {
        // A second create while one is in flight is dropped until busy is cleared.
        if (mutable.value.busy) return
        mutable.update { it.copy(busy = true, created = null, error = null) }
        viewModelScope.launch {
            when (val result = repository.create(name)) {
                is DeviceKeyWriteResult.Ok -> {
                    // The callback gets the plaintext before the state stores it. It stays in
                    // created until onDismissCreated clears it.
                    onKeyCreated(result.value.plaintext)
                    mutable.update { it.copy(busy = false, created = result.value.plaintext) }
                    // The reload runs in the same coroutine after busy is cleared, so the new key
                    // appears in the list.
                    load()
                }
                is DeviceKeyWriteResult.Refused ->
                    mutable.update { it.copy(busy = false, error = result.message) }
            }
        }
    }

    fun onAskRevoke(key: DeviceKey) {
        mutable.update { it.copy(pendingRevocation = key) }
    }

    fun onCancelRevoke() {
        mutable.update { it.copy(pendingRevocation = null) }
    }

    fun onConfirmRevoke() {
        // With no pending key there is nothing to confirm. Clearing pendingRevocation in the same
        // update closes the prompt before the request runs.
        val target = mutable.value.pendingRevocation ?: return
        mutable.update { it.copy(busy = true, pendingRevocation = null, error = null) }
        viewModelScope.launch {
            when (val result = repository.revoke(target.id)) {
                is DeviceKeyWriteResult.Ok -> {
                    mutable.update { it.copy(busy = false) }
                    load()
                }
                is DeviceKeyWriteResult.Refused ->
                    mutable.update { it.copy(busy = false, error = result.message) }
            }
        }
    }

    fun onDismissCreated() {
        mutable.update { it.copy(created = null) }
    }

    private suspend fun load() {
        when (val result = repository.keys()) {
            is DataResult.Success ->
                mutable.update {
                    // Success clears loginRequired and error, so stale messages from an earlier
                    // failure disappear.
                    it.copy(loading = false, keys = result.value, loginRequired = false, error = null)
                }
            is DataResult.Failure -> {
                // Either an HTTP 401 or the UNAUTHORIZED failure kind counts. In that case error
                // stays null, so only the login prompt shows.
                val unauthorized = result.httpStatus == 401 || result.failure == SyncFailure.UNAUTHORIZED
                mutable.update {
                    it.copy(
                        loading = false,
                        loginRequired = unauthorized,
                        error = if (unauthorized) null else result.message,
                    )
                }
            }
        }
    }

    companion object {
        /** Factory building the view model with the repository from [DataModule]. */
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            // Only the application context reaches the repository, not the context passed to
            // factory.
            initializer { DeviceKeysViewModel(DataModule.deviceKeyRepository(context.applicationContext)) }
        }
    }
}

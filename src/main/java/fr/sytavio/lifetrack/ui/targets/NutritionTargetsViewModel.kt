/*
 * Keeps the nutrition-targets screen state in one StateFlow and fills it from the repository on
 * viewModelScope. A load may first show cached targets and suggestion, then fetches fresh targets
 * and a suggestion at the same time and merges them. User edits go through the state's with*
 * helpers and can mark it dirty; the resume check and both merge steps leave dirty state in place,
 * so drafts survive reloads. Calculate and save set a busy flag before launching and clear it when
 * done, and each save outcome posts a message until onMessageShown clears it.
 */
package fr.sytavio.lifetrack.ui.targets

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.targets.NutritionTarget
import fr.sytavio.lifetrack.data.targets.TargetsRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NutritionTargetsViewModel(
    private val repository: TargetsRepository,
) : ViewModel() {
    private val mutable: MutableStateFlow<NutritionTargetsUiState> = MutableStateFlow(NutritionTargetsUiState())
    /**
     * Raised only in message(), so every TargetsMessage gets a new id even when two saves in a row
     * give the same result.
     */
    private var messageCounter: Long = 0L

    val state: StateFlow<NutritionTargetsUiState> = mutable.asStateFlow()

    init {
        load(firstPaint = true)
    }

    fun onRetry() {
        load(firstPaint = true)
    }

    fun onResume() {
        // Skips the reload while edits are unsaved; onRetry has no such check but relies on load's
        // own dirty checks.
        if (mutable.value.dirty) return
        load(firstPaint = false)
    }

    private fun load(firstPaint: Boolean) {
        viewModelScope.launch {
            // Cached values are used only on a first paint, so a resume never briefly shows older
            // data.
            if (firstPaint) {
                // Show cached values first, unless the user already has unsaved edits
                val cachedTargets = repository.cachedTargets()
                val cachedSuggestion = repository.cachedSuggestion()
                if (cachedTargets != null) {
                    // Dirty is checked again inside update because the user can edit while the
                    // cache reads suspend.
                    mutable.update { state ->
                        if (state.dirty) {
                            state
                        } else {
                            // With a cached suggestion, it is applied before the targets; with
                            // none, only the targets are applied.
                            cachedSuggestion?.let(state::withSuggestion)?.withTargets(cachedTargets)
                                ?: state.withTargets(cachedTargets)
                        }
                    }
                }
            }

            // The suggestion request runs in async while targets() runs in this coroutine, so the
            // two overlap; an exception in either cancels the other.
            val (targets, suggestion) = coroutineScope {
                val suggestionDeferred = async { repository.suggestion() }
                repository.targets() to suggestionDeferred.await()
            }

            mutable.update { state ->
                val suggested = if (suggestion is DataResult.Success) {
                    state.withSuggestion(suggestion.value)
                } else {
                    state
                }
                when (targets) {
                    is DataResult.Success -> if (suggested.dirty) {
                        suggested.copy(loading = false)
                    } else {
                        suggested.withTargets(targets.value, targets.staleness?.label)
                    }
                    is DataResult.Failure -> suggested.copy(loading = false, failure = targets.message)
                }
            }
        }
    }

    fun onModeChange(
        target: NutritionTarget,
        manual: Boolean,
    ) {
        mutable.update { it.withMode(target, manual) }
    }

    fun onDraftChange(
        target: NutritionTarget,
        draft: String,
    ) {
        mutable.update { it.withDraft(target, draft) }
    }

    fun onBackToAutomatic(target: NutritionTarget) {
        mutable.update { it.withAutomatic(target) }
    }

    fun onDiscard() {
        mutable.update { it.discarded() }
    }

    fun onCalculate() {
        // A second tap while a calculation is pending is ignored.
        if (mutable.value.calculating) return
        mutable.update { it.copy(calculating = true) }
        viewModelScope.launch {
            when (val result = repository.suggestion()) {
                is DataResult.Success -> mutable.update { state ->
                    state
                        .withSuggestion(result.value)
                        .withComputedDrafts()
                        .copy(calculating = false, failure = null)
                }
                is DataResult.Failure -> mutable.update {
                    // Drafts and earlier suggestion stay as they were; only the busy flag and
                    // failure change.
                    it.copy(calculating = false, failure = result.message)
                }
            }
        }
    }

    fun onSave() {
        // The overrides are read before launching, so edits made while the save runs are not sent.
        val current = mutable.value
        if (!current.canSave) return
        mutable.update { it.copy(saving = true) }
        viewModelScope.launch {
            when (val result = repository.save(current.overrides())) {
                is DataResult.Success -> {
                    // Prefer freshly loaded targets; fall back to what the save returned
                    val refreshedTargets = (repository.targets() as? DataResult.Success)?.value
                    // If the reload fails and the save returned no values, displayedTargets is
                    // null and the shown values stay, with only saving cleared.
                    val displayedTargets = refreshedTargets ?: result.value.takeIf { it.values.isNotEmpty() }
                    mutable.update { state ->
                        val source = displayedTargets?.let { state.withTargets(it) } ?: state
                        source.copy(saving = false, message = message(savedSuccessfully = true))
                    }
                }
                is DataResult.Failure -> mutable.update {
                    it.copy(saving = false, message = message(savedSuccessfully = false, literal = result.message))
                }
            }
        }
    }

    fun onMessageShown() {
        mutable.update { it.copy(message = null) }
    }

    private fun message(
        savedSuccessfully: Boolean,
        literal: String? = null,
    ): TargetsMessage {
        messageCounter += 1
        return TargetsMessage(
            id = messageCounter,
            savedSuccessfully = savedSuccessfully,
            literal = literal?.takeIf(String::isNotBlank),
        )
    }

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The application context is passed, so the repository is not tied to the calling
                // Activity.
                NutritionTargetsViewModel(DataModule.targetsRepository(context.applicationContext))
            }
        }
    }
}

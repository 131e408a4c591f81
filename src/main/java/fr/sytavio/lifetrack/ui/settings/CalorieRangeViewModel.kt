/*
 * Backs a settings screen with two independent state flows, one for the calorie target range and
 * one for workout repair. The range state loads from the settings repository on creation and again
 * on resume. A precision edit is held as a draft until it is committed, and each write result goes
 * through apply. The repair state keeps a selected period, checks it for suspect workouts, and
 * after a repair refreshes that list. Each repository call runs in viewModelScope, and its busy
 * flag is set synchronously before the launch, so guards see it at once.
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
import fr.sytavio.lifetrack.data.calorierange.CalorieRangeSettings
import fr.sytavio.lifetrack.data.calorierange.CalorieRangeSettingsRepository
import fr.sytavio.lifetrack.data.repair.RepairPeriod
import fr.sytavio.lifetrack.data.repair.WorkoutRepairRepository
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CalorieRangeViewModel(
    private val settings: CalorieRangeSettingsRepository,
    private val repairs: WorkoutRepairRepository,
    private val today: () -> LocalDate = LocalDate::now,
) : ViewModel() {

    private val _rangeState = MutableStateFlow(CalorieRangeUiState())
    val rangeState: StateFlow<CalorieRangeUiState> = _rangeState.asStateFlow()

    private val _repairState = MutableStateFlow(WorkoutRepairUiState())
    val repairState: StateFlow<WorkoutRepairUiState> = _repairState.asStateFlow()

    init {
        viewModelScope.launch { load() }
    }

    /** Reloads the stored settings unless an edit is pending or being saved. */
    fun onResume() {
        // A reload clears draftPrecisionPct, so running it while an edit is pending would discard
        // the user's value, and running it during a save would race the save's result.
        if (!_rangeState.value.isDirty && !_rangeState.value.saving) {
            viewModelScope.launch { load() }
        }
    }

    private suspend fun load() {
        _rangeState.update { it.copy(loading = true, error = null) }
        when (val result = settings.settings()) {
            is DataResult.Success -> _rangeState.update {
                // Freshly loaded settings become the baseline, so any earlier draft is dropped.
                it.copy(loading = false, settings = result.value, draftPrecisionPct = null, error = null)
            }
            is DataResult.Failure -> _rangeState.update { it.copy(loading = false, error = result.message) }
        }
    }

    // ---- Target-range precision -------------------------------------------

    fun onPrecisionChange(value: Double) {
        // Only the draft changes here, after passing through the current settings' withinBounds;
        // nothing is persisted until onPrecisionCommit.
        _rangeState.update { it.copy(draftPrecisionPct = it.settings.withinBounds(value)) }
    }

    fun onPrecisionCommit() {
        val state = _rangeState.value
        // Without a draft the user never moved the control, so a commit does nothing.
        val draft = state.draftPrecisionPct ?: return
        if (!state.isDirty) {
            // Nothing changed: just drop the draft.
            _rangeState.update { it.copy(draftPrecisionPct = null) }
            return
        }
        // The saving flag is set before the coroutine starts, so an onResume arriving meanwhile
        // skips its reload.
        _rangeState.update { it.copy(saving = true, error = null) }
        viewModelScope.launch { apply(settings.setPrecisionPct(draft)) }
    }

    fun onFollowsActivityChange(value: Boolean) {
        _rangeState.update { it.copy(saving = true, error = null) }
        viewModelScope.launch { apply(settings.setFollowsActivity(value)) }
    }

    /**
     * On success, the stored settings returned by the repository replace the baseline and clear
     * the draft. On failure, the draft is left as it was, so the unsaved value stays visible next
     * to the error.
     */
    private fun apply(result: DataResult<CalorieRangeSettings>) {
        _rangeState.update {
            when (result) {
                is DataResult.Success -> it.copy(
                    settings = result.value, draftPrecisionPct = null, saving = false, error = null,
                )
                is DataResult.Failure -> it.copy(saving = false, error = result.message)
            }
        }
    }

    // ---- Workout repair ---------------------------------------------------

    fun onSelectRepairPeriod(period: RepairPeriod) {
        // Suspects and report describe the previous period, so they are cleared rather than shown
        // against the new selection.
        _repairState.update { it.copy(period = period, suspects = null, report = null, error = null) }
    }

    /** Lists the suspect workouts in the selected period. */
    fun onCheckSuspects() {
        // The period is read before the launch, so changing the selection mid-query does not
        // change what is queried.
        val period = _repairState.value.period
        if (_repairState.value.busy) return
        _repairState.update { it.copy(checking = true, report = null, error = null) }
        viewModelScope.launch {
            when (val result = repairs.suspects(period, today())) {
                is DataResult.Success -> _repairState.update { it.copy(checking = false, suspects = result.value) }
                is DataResult.Failure -> _repairState.update { it.copy(checking = false, error = result.message) }
            }
        }
    }

    /** Repairs the selected period, then refreshes the suspect list. */
    fun onRepair() {
        // This snapshot fixes the period for both the repair and the follow-up suspect query.
        val s = _repairState.value
        if (!s.canRepair) return
        _repairState.update { it.copy(repairing = true, error = null) }
        viewModelScope.launch {
            when (val result = repairs.repair(s.period, today())) {
                is DataResult.Failure -> _repairState.update { it.copy(repairing = false, error = result.message) }
                is DataResult.Success -> {
                    // If the refresh fails, the earlier suspect list is kept and no error is
                    // shown; the repair report still appears.
                    val refreshed = repairs.suspects(s.period, today())
                    _repairState.update {
                        it.copy(
                            repairing = false,
                            report = result.value,
                            suspects = (refreshed as? DataResult.Success)?.value ?: it.suspects,
                        )
                    }
                }
            }
        }
    }

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The repositories are built from the application context rather than the context
                // passed in, which may belong to a shorter-lived screen.
                val app = context.applicationContext
                CalorieRangeViewModel(
                    DataModule.calorieRangeSettingsRepository(app),
                    DataModule.workoutRepairRepository(app),
                )
            }
        }
    }
}

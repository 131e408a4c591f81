package fr.sytavio.lifetrack.ui.weight

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.weight.ScheduleKind
import fr.sytavio.lifetrack.data.weight.TrackingSchedule
import fr.sytavio.lifetrack.data.weight.WeighIn
import fr.sytavio.lifetrack.data.weight.WeightRepository
import fr.sytavio.lifetrack.data.weight.WeightWriteResult
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * View model of the weight screen: holds the weigh-in entries, the tracking
 * plans and today's checklist in [WeightUiState], and passes edits, saves and
 * deletions to the repository.
 *
 * A refused write reports the repository's message on the screen.
 */
class WeightViewModel(
  internal val repository: WeightRepository,
  private val zone: ZoneId = ZoneId.systemDefault(),
  private val today: () -> LocalDate = { LocalDate.now() },
  private val clock: () -> LocalTime = { LocalTime.now() },
) : ViewModel() {

  internal val mutable = MutableStateFlow(WeightUiState())

  /** The state the screen reads. */
  val state: StateFlow<WeightUiState> = mutable.asStateFlow()

  init {
    refresh()
  }

  /** Reloads on demand: entries, schedules and checklist. */
  fun refresh() {
    mutable.update { it.copy(loading = true) }
    viewModelScope.launch { load() }
  }

  /**
   * Opens the form on today's weigh-in: amending it when it exists, or a
   * blank one at the current minute otherwise.
   */
  fun onRecordToday() {
    // Looks only in the loaded entries, so before the first load ends this opens a blank form.
    val existing = mutable.value.todayWeighIn(today(), zone)
    mutable.update {
      val form = existing?.let { WeighInForm.of(it, zone) }
        ?: WeighInForm.blank(today(), clock().withSecond(0).withNano(0))
      it.copy(form = form, formError = null)
    }
  }

  /** Opens the form on a historical entry. */
  fun onEdit(entry: WeighIn) {
    mutable.update { it.copy(form = WeighInForm.of(entry, zone), formError = null) }
  }

  fun onDismissForm() {
    mutable.update { it.copy(form = null, formError = null) }
  }

  fun onWeightChange(value: String) = editForm { it.copy(weight = value) }

  fun onBodyFatChange(value: String) = editForm { it.copy(bodyFat = value) }

  fun onNoteChange(value: String) = editForm { it.copy(note = value) }

  /** Moves the form's entry to another day. */
  fun onDateChange(value: LocalDate) = editForm { it.copy(date = value) }

  /** Moves the form's entry to another time of day. */
  fun onTimeChange(value: LocalTime) = editForm { it.copy(time = value) }

  fun onSave() {
    // The form is read once here, so edits made during the write are not part of this save.
    val form = mutable.value.form ?: return
    // Ignores saves while a write is running, so a double tap cannot record the same entry twice.
    if (!form.isSavable || mutable.value.saving) return
    mutable.update { it.copy(saving = true, formError = null) }
    viewModelScope.launch {
      val draft = form.toDraft(zone)
      // Present on a form means the entry is there: amend it, keeping its identity.
      val result = form.id?.let { repository.amend(it, draft) }
        ?: repository.record(draft)
      when (result) {
        is WeightWriteResult.Ok -> {
          // Closing the form comes before reloading, so the list refreshes behind a closed form.
          mutable.update { it.copy(form = null, saving = false) }
          load()
        }
        is WeightWriteResult.Refused ->
          mutable.update { it.copy(saving = false, formError = result.message) }
      }
    }
  }

  fun onAskDelete(entry: WeighIn) {
    mutable.update { it.copy(pendingDeletion = entry) }
  }

  fun onCancelDelete() {
    mutable.update { it.copy(pendingDeletion = null) }
  }

  fun onConfirmDelete() {
    val entry = mutable.value.pendingDeletion ?: return
    // The confirmation closes before the call. A refusal is shown in the screen message, not the
    // form message.
    mutable.update { it.copy(pendingDeletion = null, saving = true) }
    viewModelScope.launch {
      when (val result = repository.forget(entry.id)) {
        is WeightWriteResult.Ok -> {
          mutable.update { it.copy(saving = false) }
          load()
        }
        is WeightWriteResult.Refused ->
          mutable.update { it.copy(saving = false, error = result.message) }
      }
    }
  }

  /** Toggles one day of the week in one plan. Turning the last day off switches the plan off. */
  fun onToggleDay(kind: ScheduleKind, isoDay: Int) {
    val current = mutable.value.schedule(kind)
    // remove() returns false when the day was absent, and then the day is added: one call toggles
    // it.
    val days = current.days.toMutableSet().also { if (!it.remove(isoDay)) it.add(isoDay) }
    // Days are kept sorted. Any day left on switches the plan on, even if it was switched off
    // before.
    save(current.copy(weekdays = days.sorted(), enabled = days.isNotEmpty()))
  }

  /** Switches one plan on or off, keeping its days. */
  fun onPlanEnabled(kind: ScheduleKind, enabled: Boolean) {
    save(mutable.value.schedule(kind).copy(enabled = enabled))
  }

  private fun save(schedule: TrackingSchedule) {
    // Shown at once, then confirmed or taken back.
    mutable.update { it.copy(schedules = it.schedules.replacing(schedule), saving = true) }
    viewModelScope.launch {
      when (val result = repository.saveSchedule(schedule)) {
        is WeightWriteResult.Ok -> {
          mutable.update {
            it.copy(schedules = it.schedules.replacing(result.value), saving = false)
          }
          // Editing a plan can change what is due: recheck.
          loadChecklist()
        }
        is WeightWriteResult.Refused -> {
          mutable.update { it.copy(saving = false, error = result.message) }
          // This reload puts back the stored plan. If the reload fails, the shown plan keeps the
          // refused change.
          loadSchedules()
        }
      }
    }
  }

  private fun editForm(transform: (WeighInForm) -> WeighInForm) {
    mutable.update { state ->
      state.form?.let { state.copy(form = transform(it), formError = null) } ?: state
    }
  }

  /** Reads the entries history, the plans and the checklist from the repository. */
  private suspend fun load() {
    val last = today()
    // Reads from HISTORY_DAYS days before today up to today.
    when (val result = repository.weighIns(last.minusDays(HISTORY_DAYS), last)) {
      is DataResult.Success ->
        mutable.update {
          // A successful read clears any earlier error message. The label is null when the result
          // carries no staleness.
          it.copy(loading = false, history = result.value, error = null, staleLabel = result.staleness?.label)
        }
      is DataResult.Failure -> mutable.update { it.copy(loading = false, error = result.message) }
    }
    // Plans and checklist load even when the entries read failed.
    loadSchedules()
    loadChecklist()
  }

  private suspend fun loadSchedules() {
    val result = repository.schedules()
    if (result is DataResult.Success) {
      mutable.update { it.copy(schedules = result.value) }
    }
  }

  /** Best effort: a failure leaves the current checklist in place. */
  private suspend fun loadChecklist() {
    val result = repository.today()
    if (result is DataResult.Success) {
      mutable.update { it.copy(checklist = result.value) }
    }
  }

  /** Replaces the plan with the same kind, or adds it when the list has none. */
  private fun List<TrackingSchedule>.replacing(schedule: TrackingSchedule): List<TrackingSchedule> =
    if (none { it.kind == schedule.kind }) this + schedule
    else map { if (it.kind == schedule.kind) schedule else it }

  companion object {
    /** How many days back the history reads: a year of entries on the list. */
    internal const val HISTORY_DAYS = 365L

    /** Factory building the repository from the application context. */
    fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
      initializer {
        // The application context is used so the repository does not hold on to an activity.
        val data = DataModule.weightRepository(context.applicationContext)
        WeightViewModel(repository = data)
      }
    }
  }
}

@Composable
fun WeightRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The factory is rebuilt only when the context changes. It gets the application context so the
    // ViewModel, which outlives the screen, never holds an Activity.
    val factory = remember(context) { WeightViewModel.factory(context.applicationContext) }
    // With a fixed key, the store owner returns the same instance on recomposition, so the factory
    // runs only on first creation.
    val viewModel: WeightViewModel = viewModel(key = "weight", factory = factory)
    // Collection pauses while the lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()

    WeightScreen(
        state = state,
        actions = WeightActions(
            onRetry = viewModel::refresh,
            onRecordToday = viewModel::onRecordToday,
            onEdit = viewModel::onEdit,
            onAskDelete = viewModel::onAskDelete,
            onCancelDelete = viewModel::onCancelDelete,
            onConfirmDelete = viewModel::onConfirmDelete,
            onDismissForm = viewModel::onDismissForm,
            onWeightChange = viewModel::onWeightChange,
            onBodyFatChange = viewModel::onBodyFatChange,
            onNoteChange = viewModel::onNoteChange,
            onDateChange = viewModel::onDateChange,
            onTimeChange = viewModel::onTimeChange,
            onSave = viewModel::onSave,
            onToggleDay = viewModel::onToggleDay,
            onPlanEnabled = viewModel::onPlanEnabled,
            onOpenMeasurements = nav::openMeasurements,
        ),
        modifier = modifier,
    )
}

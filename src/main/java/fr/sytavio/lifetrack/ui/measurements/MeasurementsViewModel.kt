/*
 * Holds the body-measurement screen's state in one StateFlow and drives it from the repository:
 * loading history and trends for a chosen period, running an add/edit form, and a two-step delete.
 * Every change goes through `update` on that flow. Each successful write triggers a re-read of the
 * stored range. The route composable builds the model through its factory and passes each of its
 * handlers to the screen as actions.
 */
package fr.sytavio.lifetrack.ui.measurements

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
import fr.sytavio.lifetrack.data.measurements.BodyMeasurement
import fr.sytavio.lifetrack.data.measurements.MeasurementSite
import fr.sytavio.lifetrack.data.measurements.MeasurementWriteResult
import fr.sytavio.lifetrack.data.measurements.MeasurementsRepository
import fr.sytavio.lifetrack.data.stats.StatsRange
import fr.sytavio.lifetrack.ui.health.HealthPeriod
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * `zone`, `today` and `clock` are called at each use rather than captured once, so dates and times
 * always reflect the moment of the call.
 */
class MeasurementsViewModel(
    private val repository: MeasurementsRepository,
    private val zone: ZoneId = ZoneId.systemDefault(),
    private val today: () -> LocalDate = { LocalDate.now() },
    private val clock: () -> LocalTime = { LocalTime.now() },
) : ViewModel() {

    private val mutable = MutableStateFlow(MeasurementsUiState())
    val state: StateFlow<MeasurementsUiState> = mutable.asStateFlow()

    // The read in flight; it is cancelled before each new read so an older, slower query cannot
    // overwrite newer results.
    private var readJob: Job? = null

    init {
        // The first state is marked loading and the read starts as soon as the model is created.
        load(DEFAULT_PERIOD)
    }

    /** Re-queries the repository over the currently selected period. */
    fun refresh() {
        load(mutable.value.period)
    }

    fun onPeriodSelected(period: HealthPeriod) {
        // Choosing the period already shown does nothing; `refresh` is the way to re-query the
        // same period.
        if (period == mutable.value.period) return
        load(period)
    }

    fun onChartSiteSelected(site: MeasurementSite) {
        mutable.update { it.copy(chartSite = site) }
    }

    fun onAdd() {
        // A new form gets today's date and the current time cut to the minute, so 14:32:57.120
        // becomes 14:32.
        mutable.update { it.copy(form = MeasurementForm.blank(today(), clock().withSecond(0).withNano(0)), formError = null) }
    }

    fun onEdit(entry: BodyMeasurement) {
        mutable.update { it.copy(form = MeasurementForm.of(entry, zone), formError = null) }
    }

    fun onDismissForm() {
        mutable.update { it.copy(form = null, formError = null) }
    }

    // Adding the pair to the map replaces only that site's text; the other sites keep their
    // values.
    fun onSiteChange(site: MeasurementSite, value: String) =
        editForm { it.copy(fields = it.fields + (site to value)) }

    fun onNoteChange(value: String) = editForm { it.copy(note = value) }

    fun onDateChange(value: LocalDate) = editForm { it.copy(date = value) }

    fun onTimeChange(value: LocalTime) = editForm { it.copy(time = value) }

    fun onSave() {
        val current = mutable.value
        val form = current.form ?: return
        // This returns without any message when the form cannot be saved or a write is already
        // running, which blocks double submission.
        if (!form.isSavable || current.saving) return
        // `saving` is set before the coroutine starts, so a second tap in the same frame already
        // sees it.
        mutable.update { it.copy(saving = true, formError = null) }
        viewModelScope.launch {
            // The draft is built from the form captured at the tap, so edits typed while the write
            // runs are not included.
            val draft = form.toDraft(zone)
            // A form with an id amends that entry; a form without one records a new entry.
            val result = form.id?.let { repository.amend(it, draft) } ?: repository.record(draft)
            when (result) {
                is MeasurementWriteResult.Ok -> {
                    // On success the form closes and the stored range is re-read. The range is not
                    // recomputed from today.
                    mutable.update { it.copy(form = null, saving = false) }
                    reload()
                }
                is MeasurementWriteResult.Refused ->
                    mutable.update { it.copy(saving = false, formError = result.message) }
            }
        }
    }

    /** Delete flow: the entry is only removed once the deletion is confirmed. */
    fun onAskDelete(entry: BodyMeasurement) {
        mutable.update { it.copy(pendingDeletion = entry) }
    }

    fun onCancelDelete() {
        mutable.update { it.copy(pendingDeletion = null) }
    }

    fun onConfirmDelete() {
        // With nothing pending this is a no-op. The pending entry is cleared before the call, so
        // the dialog closes at once.
        val pending = mutable.value.pendingDeletion ?: return
        mutable.update { it.copy(pendingDeletion = null, saving = true) }
        viewModelScope.launch {
            // No form is open here, so a refusal goes to the screen-level `error` instead of
            // `formError`.
            when (val result = repository.forget(pending.id)) {
                is MeasurementWriteResult.Ok -> {
                    mutable.update { it.copy(saving = false) }
                    reload()
                }
                is MeasurementWriteResult.Refused ->
                    mutable.update { it.copy(saving = false, error = result.message) }
            }
        }
    }

    // Edits made while no form is open are dropped. Every accepted edit clears the previous form
    // error.
    private inline fun editForm(transform: (MeasurementForm) -> MeasurementForm) {
        mutable.update { state ->
            val form = state.form ?: return@update state
            state.copy(form = transform(form), formError = null)
        }
    }

    private fun load(period: HealthPeriod) {
        // The window is rebuilt from `today()` on each load, so a refresh after midnight moves it
        // forward by a day.
        val range = StatsRange.lastDays(period.days, today())
        mutable.update { it.copy(loading = true, period = period, range = range) }
        readJob?.cancel()
        readJob = viewModelScope.launch { read(range) }
    }

    // Unlike `load`, this keeps the stored range and period and does not set `loading`.
    private fun reload() {
        readJob?.cancel()
        readJob = viewModelScope.launch { read(mutable.value.range) }
    }

    private suspend fun read(range: StatsRange) {
        // On failure the previous history stays on screen next to the error, and trends are still
        // requested afterwards.
        when (val result = repository.history(range.from, range.to)) {
            is DataResult.Success -> {
                val rows = result.value
                mutable.update { state ->
                    state.copy(
                        loading = false,
                        history = rows,
                        chartSite = pickChartSite(state.chartSite, rows),
                        error = null,
                        staleLabel = result.staleness?.label,
                    )
                }
            }
            is DataResult.Failure ->
                mutable.update { it.copy(loading = false, error = result.message) }
        }
        // Trends come from the repository, they are not computed here
        when (val trends = repository.trends(range)) {
            is DataResult.Success -> mutable.update { it.copy(trends = trends.value) }
            is DataResult.Failure -> Unit // a failed trend read leaves the current trends in place
        }
    }

    // Keeps the current site if any row has a value for it. Otherwise it picks the first site, in
    // `entries` order, that has a value. It returns null when the rows are empty or hold no
    // values.
    private fun pickChartSite(current: MeasurementSite?, data: List<BodyMeasurement>): MeasurementSite? {
        val plotted = MeasurementSite.entries.filter { site -> data.any { it.get(site) != null } }
        return if (current != null && current in plotted) current else plotted.firstOrNull()
    }

    companion object {
        /** Period shown when the screen first opens. */
        val DEFAULT_PERIOD = HealthPeriod.QUARTER

        /**
         * The repository receives the application context rather than the caller's context.
         */
        fun factory(context: Context): ViewModelProvider.Factory =
            viewModelFactory { initializer { MeasurementsViewModel(DataModule.measurementsRepository(context.applicationContext)) } }
    }
}

@Composable
fun MeasurementsRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Remembered per context so the factory is not rebuilt on every recomposition.
    val factory = remember(context) {
        MeasurementsViewModel.factory(context.applicationContext)
    }
    // The fixed key makes the owner return the same model across recompositions and configuration
    // changes.
    val model: MeasurementsViewModel = viewModel(key = "measurements", factory = factory)
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest state.
    val state by model.state.collectAsStateWithLifecycle()
    MeasurementsScreen(
        state = state,
        actions = MeasurementsActions(
            onRetry = model::refresh,
            onPeriodSelected = model::onPeriodSelected,
            onChartSiteSelected = model::onChartSiteSelected,
            onAdd = model::onAdd,
            onEdit = model::onEdit,
            onAskDelete = model::onAskDelete,
            onCancelDelete = model::onCancelDelete,
            onConfirmDelete = model::onConfirmDelete,
            onDismissForm = model::onDismissForm,
            onSiteChange = model::onSiteChange,
            onNoteChange = model::onNoteChange,
            onDateChange = model::onDateChange,
            onTimeChange = model::onTimeChange,
            onSave = model::onSave
        ),
        modifier = modifier
    )
}

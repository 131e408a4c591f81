package fr.sytavio.lifetrack.ui.training

import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.training.EquipmentDraft
import fr.sytavio.lifetrack.data.training.EquipmentKind
import fr.sytavio.lifetrack.data.training.PlateSpec
import fr.sytavio.lifetrack.data.training.TrainingEquipmentRepository
import fr.sytavio.lifetrack.data.training.TrainingWriteResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

/**
 * The gym-setting editor: name, kind, the kind-conditional fields and free-text notes.
 * Saves reuse the id held from the first save, so repeated saves update the same row.
 * A 404 from the load is shown on the screen as "not found" rather than as an error message.
 */
class TrainingEquipmentEditorViewModel(
    private val repository: TrainingEquipmentRepository,
    /** The setting's id, or 0 when the screen was opened to create a new one. */
    private val equipmentId: Long,
) : ViewModel() {
    companion object {
        const val HTTP_NOT_FOUND = 404
        const val MIN_PAIRS = 1
        const val MAX_PAIRS = 20
        const val MAX_KG = 500.0
        const val DEFAULT_BAR_KG = 20.0
        const val MAX_SPEED = 60.0
        const val MAX_INCLINE = 40.0
        const val DEFAULT_SPEED_MIN_KMH = 1.0
        const val DEFAULT_SPEED_MAX_KMH = 16.0
        const val DEFAULT_SPEED_STEP_KMH = 0.1
        const val MAX_SPEED_STEP = 10.0

        /** Builds the editor, naming which setting it edits; 0 means a new one. */
        fun factory(
            context: Context,
            equipmentId: Long,
        ): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    TrainingEquipmentEditorViewModel(
                        DataModule.trainingEquipmentRepository(context.applicationContext),
                        equipmentId,
                    )
                }
            }
    }

    private val mutable = MutableStateFlow(EquipmentEditorUiState(isNew = equipmentId == 0L))
    val state: StateFlow<EquipmentEditorUiState> = mutable.asStateFlow()
    private var notices = 0L

    /** The id a save updates, held from the first save so later saves update the same row. */
    private var persistedId: Long? = equipmentId.takeIf { it != 0L }

    init {
        load()
    }

    /**
     * Loads the vocabulary and the equipment list, and fills the form from the setting being
     * edited unless the form has already been edited.
     */
    fun load() {
        viewModelScope.launch {
            mutable.update { it.copy(loading = true, error = null) }
            val vocabulary = repository.vocabulary()
            val found = repository.equipment()
            mutable.update {
                val setting = (found as? DataResult.Success)?.value?.find { s -> s.id == equipmentId }
                // The form is refilled from the server only while the user has not edited it, so a
                // reload keeps the user's edits.
                val base = if (setting != null && !it.dirty) it.filledFrom(setting) else it
                base.copy(
                    loading = false,
                    // A 404 marks the setting as not found instead of showing an error message.
                    vocabulary = (vocabulary as? DataResult.Success)?.value,
                    saved = setting,
                    unavailable = (found as? DataResult.Failure)?.httpStatus == HTTP_NOT_FOUND,
                    error = (found as? DataResult.Failure)?.takeIf { f -> f.httpStatus != HTTP_NOT_FOUND }?.message,
                )
            }
        }
    }

    fun onNameChange(value: String) = edit { copy(name = value, showsNameError = false) }

    /** Switches the kind, resetting the kind-specific fields to their defaults. */
    fun onKindChange(kind: EquipmentKind) =
        edit {
            if (this.kind == kind) {
                this
            } else {
                copy(
                    kind = kind,
                    minKg = 0.0,
                    maxKg = 0.0,
                    stepKg = 0.0,
                    barKg = DEFAULT_BAR_KG,
                    weights = emptyList(),
                    weightDraft = 0.0,
                    plates = emptyList(),
                    plateKgDraft = 0.0,
                    platePairsDraft = MIN_PAIRS,
                    levels = emptyList(),
                    levelDraft = "",
                    speedMinKmh = DEFAULT_SPEED_MIN_KMH,
                    speedMaxKmh = DEFAULT_SPEED_MAX_KMH,
                    speedStepKmh = DEFAULT_SPEED_STEP_KMH,
                    inclineMaxPct = 0.0,
                )
            }
        }

    fun onSpeedMinChange(value: Double) = edit { copy(speedMinKmh = value) }

    fun onSpeedMaxChange(value: Double) = edit { copy(speedMaxKmh = value) }

    fun onSpeedStepChange(value: Double) = edit { copy(speedStepKmh = value) }

    fun onInclineChange(value: Double) = edit { copy(inclineMaxPct = value) }

    fun onMinChange(value: Double) = edit { copy(minKg = value) }

    fun onMaxChange(value: Double) = edit { copy(maxKg = value) }

    fun onStepChange(value: Double) = edit { copy(stepKg = value) }

    fun onBarChange(value: Double) = edit { copy(barKg = value) }

    fun onNotesChange(value: String) = edit { copy(notes = value) }

    fun onArchivedChange(value: Boolean) = edit { copy(archived = value) }

    // Discrete weight steps

    fun onWeightDraftChange(value: Double) = edit { copy(weightDraft = value) }

    fun onWeightAdded() =
        edit {
            // Zero, negative and duplicate weights are ignored. The list stays ascending, so [2.5,
            // 10] plus 5 gives [2.5, 5, 10].
            if (weightDraft <= 0.0 || weightDraft in weights) {
                this
            } else {
                copy(weights = (weights + weightDraft).sorted())
            }
        }

    fun onWeightRemoved(value: Double) = edit { copy(weights = weights.filterNot { it == value }) }

    // Plates

    fun onPlateKgDraftChange(value: Double) = edit { copy(plateKgDraft = value) }

    /**
     * Pairs are kept within 1..20, so 0 becomes 1 and 25 becomes 20.
     */
    fun onPlatePairsDraftChange(value: Int) = edit { copy(platePairsDraft = value.coerceIn(MIN_PAIRS, MAX_PAIRS)) }

    fun onPlateAdded() =
        edit {
            if (plateKgDraft <= 0.0) {
                this
            } else {
                val existing = plates.find { it.kg == plateKgDraft }
                val updated =
                    if (existing == null) {
                        plates + PlateSpec(plateKgDraft, platePairsDraft)
                    } else {
                        // Adding a plate weight that is already listed adds to its pairs, capped
                        // at MAX_PAIRS. For example, 15 pairs plus 10 gives 20.
                        plates.map { if (it.kg == plateKgDraft) it.copy(pairs = (it.pairs + platePairsDraft).coerceAtMost(MAX_PAIRS)) else it }
                    }
                copy(plates = updated.sortedBy { it.kg })
            }
        }

    /**
     * Plates are matched by weight alone, so the pair count does not matter here.
     */
    fun onPlateRemoved(plate: PlateSpec) = edit { copy(plates = plates.filterNot { it.kg == plate.kg }) }

    // Discrete levels

    fun onLevelDraftChange(value: String) = edit { copy(levelDraft = value) }

    fun onLevelAdded() =
        edit {
            val label = levelDraft.trim()
            when {
                label.isEmpty() -> this
                // Duplicates are compared after trimming and are case-sensitive.
                label in levels -> this
                else -> copy(levels = levels + label, levelDraft = "")
            }
        }

    fun onLevelRemoved(value: String) = edit { copy(levels = levels.filterNot { it == value }) }

    fun onLevelMoved(
        index: Int,
        delta: Int,
    ) = edit {
        val target = index + delta
        if (index !in levels.indices || target !in levels.indices) {
            this
        } else {
            val reordered = levels.toMutableList()
            // The item is removed before it is inserted, so the target index applies to the
            // shorter list. For [a, b, c], index 0 and delta 1 give [b, a, c].
            reordered.add(target, reordered.removeAt(index))
            copy(levels = reordered)
        }
    }

    // The tap-to-type overlay.

    fun onExactRequested(target: ExactTarget) = mutable.update { it.copy(exact = ExactEntry(target, text = "")) }

    fun onExactTyped(text: String) = mutable.update { it.copy(exact = it.exact?.copy(text = text)) }

    fun onExactDismissed() = mutable.update { it.copy(exact = null) }

    /**
     * Sets the targeted field to what was typed and closes the overlay. Anything unparsable or
     * out of range leaves the value as it was; a weight list is parsed and merged into the steps.
     */
    fun onExactCommitted() {
        val entry = mutable.value.exact ?: return
        if (entry.target == ExactTarget.WEIGHT_LIST) {
            commitWeightList(entry.text)
            return
        }
        // Every single-value target is first checked against 0 to MAX_KG, and speed and incline
        // are then capped further. Typing 70 for a speed gives 60, while typing 600 is rejected
        // outright.
        val value = entry.text.toDoubleInRange(0.0, MAX_KG)
        if (value == null) {
            // An unparsable or out-of-range value only closes the overlay and leaves the form
            // clean.
            mutable.update { it.copy(exact = null) }
            return
        }
        edit {
            when (entry.target) {
                ExactTarget.MIN -> copy(minKg = value)
                ExactTarget.MAX -> copy(maxKg = value)
                ExactTarget.STEP -> copy(stepKg = value)
                ExactTarget.BAR -> copy(barKg = value)
                ExactTarget.WEIGHT -> copy(weightDraft = value)
                ExactTarget.PLATE -> copy(plateKgDraft = value)
                ExactTarget.SPEED_MIN -> copy(speedMinKmh = value.coerceAtMost(MAX_SPEED))
                ExactTarget.SPEED_MAX -> copy(speedMaxKmh = value.coerceAtMost(MAX_SPEED))
                ExactTarget.SPEED_STEP -> copy(speedStepKmh = value.coerceAtMost(MAX_SPEED_STEP))
                ExactTarget.INCLINE -> copy(inclineMaxPct = value.coerceAtMost(MAX_INCLINE))
                // Never reached, because a weight list returns early. The branch only makes the
                // when exhaustive.
                ExactTarget.WEIGHT_LIST -> this
            }
        }
        mutable.update { it.copy(exact = null) }
    }

    /** Reads a typed list of steps into the set, keeping what was already there. */
    private fun commitWeightList(text: String) {
        val added = parseWeightList(text)
        // The overlay closes even when nothing in the text could be parsed.
        mutable.update { it.copy(exact = null) }
        if (added.isEmpty()) return
        // Typed values are merged with the existing steps, with duplicates dropped and the result
        // kept ascending. [5, 10] plus typed 10 and 7.5 gives [5, 7.5, 10].
        edit { copy(weights = (weights + added).distinct().sorted()) }
    }

    /**
     * Saves the setting when it has a name and the form can be saved; a refusal or an
     * unavailable server shows a notice instead.
     */
    fun onSave(onSaved: () -> Unit) {
        // The draft is built from this snapshot. Edits made while the save is running are not
        // sent, and on success they are replaced by the saved values.
        val current = mutable.value
        if (current.saving) return
        // The name is checked before canSave so that a blank name shows its error instead of
        // failing silently.
        if (current.name.trim().isEmpty()) {
            mutable.update { it.copy(showsNameError = true) }
            return
        }
        // Nothing is saved while the form is incomplete.
        if (!current.canSave) return
        // Saving is set before the coroutine starts, so a second tap is stopped by the check
        // above.
        mutable.update { it.copy(saving = true) }
        viewModelScope.launch {
            // The draft as it stands: trimmed name, and the trimmed notes or none when blank.
            val draft =
                EquipmentDraft(
                    current.kind,
                    current.name.trim(),
                    current.loads,
                    current.notes.trim().ifEmpty { null },
                    current.archived,
                )
            when (val result = repository.saveEquipment(persistedId, draft)) {
                is TrainingWriteResult.Ok -> {
                    // Later saves pass this id, so they update the same row instead of creating
                    // another.
                    persistedId = result.value.id
                    val saved = result.value
                    mutable.update {
                        it
                            .filledFrom(saved)
                            .copy(saved = saved, saving = false, dirty = false)
                    }
                    onSaved()
                }
                is TrainingWriteResult.Refused ->
                    mutable.update {
                        it.copy(saving = false, notice = notice(serverMessage = result.message))
                    }
                // Every outcome clears saving, and onSaved runs only on success.
                TrainingWriteResult.Unavailable ->
                    mutable.update {
                        it.copy(saving = false, notice = notice(R.string.training_write_unavailable))
                    }
            }
        }
    }

    fun onNoticeShown() = mutable.update { it.copy(notice = null) }

    private fun edit(transform: EquipmentEditorUiState.() -> EquipmentEditorUiState) {
        // Every change routed here marks the form dirty, even when the transform returns the state
        // unchanged (a rejected duplicate, the same kind, a refused move). A dirty form is no
        // longer refilled by load().
        mutable.update { it.transform().copy(dirty = true) }
    }

    private fun notice(
        @StringRes text: Int = R.string.training_saved,
        serverMessage: String? = null,
    ): TrainingNotice {
        // Each notice carries a new number.
        notices += 1
        // The default saved notice is the only kind that is not an error.
        return TrainingNotice(notices, text = text, serverMessage = serverMessage, isError = serverMessage != null || text == R.string.training_write_unavailable)
    }
}

/**
 * Comma is not a separator because it is the decimal mark that parseWeightList turns into a point,
 * so "17,5" stays one value, 17.5.
 */
private val WEIGHT_SEPARATORS = charArrayOf(' ', ';', '/', '·', '\n', '\t')

/**
 * The single parser behind every "list of weights" field — bar, dumbbell and plate weights — so
 * each accepts a uniformly tolerant syntax:
 *
 * - decimal comma OR point (`17,5` == `17.5`);
 * - weights separated by spaces, tabs, newlines, semicolons, `/` or middots
 *   (`12; 14; 16` or `17,5 22,5 32,5` both parse);
 * - duplicates are dropped and the result is sorted ascending.
 *
 * Rejected, never crashing: blanks, non-numbers (`abc`), zero and negatives, and values above 500.
 */
internal fun parseWeightList(text: String): List<Double> = text
    .split(*WEIGHT_SEPARATORS)
    .mapNotNull { it.trim().replace(',', '.').toDoubleOrNull() }
    .filter { it in 0.0..TrainingEquipmentEditorViewModel.MAX_KG && it > 0 } // strictly positive, at most 500
    .distinct()
    .sorted()

/**
 * Wires the equipment editor screen to its view model; a successful save navigates back.
 */
@Composable
fun TrainingEquipmentEditorRoute(
    navigator: LifeTrackNavigator,
    modifier: Modifier = Modifier,
    equipmentId: Long = 0L,
) {
    val context = LocalContext.current
    // The factory is rebuilt only when equipmentId or context changes. It gets the application
    // context, so the view model never holds the screen's own context.
    val factory = remember(equipmentId, context) {
        TrainingEquipmentEditorViewModel.factory(context.applicationContext, equipmentId)
    }
    // The key includes equipmentId, so each piece of equipment gets its own instance. Without it,
    // the first instance in this store owner would be reused, still loaded with the first id.
    val viewModel: TrainingEquipmentEditorViewModel =
        viewModel(key = "equipment-editor-$equipmentId", factory = factory)
    // Collection pauses while the lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // onSave is remembered so the same lambda is kept across recompositions. It navigates up only
    // through the success callback passed to onSave.
    TrainingEquipmentEditorScreen(
        state = state,
        modifier = modifier,
        onNameChange = viewModel::onNameChange,
        onKindChange = viewModel::onKindChange,
        onMinChange = viewModel::onMinChange,
        onMaxChange = viewModel::onMaxChange,
        onStepChange = viewModel::onStepChange,
        onBarChange = viewModel::onBarChange,
        onWeightDraftChange = viewModel::onWeightDraftChange,
        onWeightAdded = viewModel::onWeightAdded,
        onWeightRemoved = viewModel::onWeightRemoved,
        onPlateKgDraftChange = viewModel::onPlateKgDraftChange,
        onPlatePairsDraftChange = viewModel::onPlatePairsDraftChange,
        onPlateAdded = viewModel::onPlateAdded,
        onPlateRemoved = viewModel::onPlateRemoved,
        onLevelDraftChange = viewModel::onLevelDraftChange,
        onLevelAdded = viewModel::onLevelAdded,
        onLevelRemoved = viewModel::onLevelRemoved,
        onLevelMoved = viewModel::onLevelMoved,
        onSpeedMinChange = viewModel::onSpeedMinChange,
        onSpeedMaxChange = viewModel::onSpeedMaxChange,
        onSpeedStepChange = viewModel::onSpeedStepChange,
        onInclineChange = viewModel::onInclineChange,
        onNotesChange = viewModel::onNotesChange,
        onArchivedChange = viewModel::onArchivedChange,
        onExactRequested = viewModel::onExactRequested,
        onExactTyped = viewModel::onExactTyped,
        onExactDismissed = viewModel::onExactDismissed,
        onExactCommitted = viewModel::onExactCommitted,
        onSave = remember(viewModel, navigator) { { viewModel.onSave { navigator.navigateUp() } } },
        onRetry = viewModel::load,
        onNoticeShown = viewModel::onNoticeShown,
    )
}

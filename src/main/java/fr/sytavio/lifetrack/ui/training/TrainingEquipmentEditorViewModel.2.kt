package fr.sytavio.lifetrack.ui.training

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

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
    .filter { it in 0.0..500.0 && it > 0 } // strictly positive, at most 500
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

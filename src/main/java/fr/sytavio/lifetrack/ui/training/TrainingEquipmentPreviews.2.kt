package fr.sytavio.lifetrack.ui.training

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

@Preview
@Composable
private fun EquipmentListPreview() {
    // A null view model and no-op actions let the list render with no data source or handlers.
    LifeTrackTheme { EquipmentList(viewModel = null, actions = EquipmentActions.NoOp) }
}

@Preview
@Composable
private fun EquipmentListEmptyPreview() {
    // Same null view model and no-op actions as above, but started in the empty state.
    LifeTrackTheme { EquipmentList(viewModel = null, actions = EquipmentActions.NoOp, initialEmptyState = true) }
}

@Preview
@Composable
private fun EquipmentEditorIrregularNotchesPreview() {
    // Réglage à pas irrégulier, en écran d'édition.
    LifeTrackTheme { EquipmentEditorScreen(viewModel = null, kind = "equipment.swim", editing = true) }
}

@Preview
@Composable
private fun EquipmentEditorBothFormsPreview() {
    // Réglage présenté sous ses deux formes, en écran d'édition.
    LifeTrackTheme { EquipmentEditorScreen(viewModel = null, kind = "equipment.fixedLoad", editing = true) }
}

@Preview
@Composable
private fun EquipmentEditorBarbellPreview() {
    // Barre de musculation, en écran d'édition.
    LifeTrackTheme { EquipmentEditorScreen(viewModel = null, kind = "equipment.barbell", editing = true) }
}

/**
 * The only editor preview given a view model; the other editor previews pass null.
 */
@Preview
@Composable
private fun EquipmentEditorLevelsPreview() {
    // Réglage à paliers, en écran d'édition.
    LifeTrackTheme { EquipmentEditorScreen(viewModel = testViewModel("preset:cycling"), kind = "equipment.bikeResistance", editing = true) }
}

@Preview
@Composable
private fun ExerciseGuidancePreview() {
    // Guidage d'un jour du programme courant.
    LifeTrackTheme {
        ExerciseGuidanceScreen(
            uiState = ExerciseGuidanceUiState.Loaded(currentProgram, dayIndex = 2),
            onRetry = {},
        )
    }
}

@Preview
@Composable
private fun ExerciseGuidanceUnknownPreview() {
    // Guidage pour un index de jour inconnu.
    LifeTrackTheme {
        // Same program as the preview above; only dayIndex changes, set to -1 here.
        ExerciseGuidanceScreen(
            uiState = ExerciseGuidanceUiState.Loaded(currentProgram, dayIndex = -1),
            onRetry = {},
        )
    }
}

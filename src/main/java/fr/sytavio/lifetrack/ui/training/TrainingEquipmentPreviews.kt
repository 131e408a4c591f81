/*
 * Renders design-time previews of the training equipment list, the equipment editor and the
 * exercise guidance panel, each fed by a fixed EquipmentPreviewData factory instead of live state.
 * Every preview wraps its content in LifeTrackTheme so that MaterialTheme lookups resolve against
 * the app theme. The first group pins a phone-sized night-mode canvas and paints the theme
 * background behind the content. The later group uses bare @Preview defaults and passes only the
 * state. All functions are private and none calls another.
 */
package fr.sytavio.lifetrack.ui.training

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

/**
 * The width and height fix a phone-sized canvas, and uiMode ORs the night flag with the normal
 * type flag so the preview renders in night mode.
 */
@Preview(
  widthDp = 360,
  heightDp = 760,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun TrainingEquipmentScreenFilledPreview() {
  // MaterialTheme.colorScheme in the modifier is read inside this block, so the background takes
  // whatever colour scheme LifeTrackTheme provides.
  LifeTrackTheme {
    // fillMaxSize comes before background, so the painted background covers the whole 360 by 760
    // canvas rather than only the content's measured size.
    TrainingEquipmentScreen(
      state = EquipmentPreviewData.filled(),
      modifier = Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.background),
    )
  }
}

@Preview(
  widthDp = 360,
  heightDp = 760,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun TrainingEquipmentScreenEmptyPreview() {
  LifeTrackTheme {
    // Same canvas and modifier as the filled preview, differing only in the state factory, so
    // filled and empty layouts can be compared side by side.
    TrainingEquipmentScreen(
      state = EquipmentPreviewData.empty(),
      modifier = Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.background),
    )
  }
}

@Preview(
  widthDp = 360,
  heightDp = 760,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun TrainingEquipmentEditorScreenAdjustablePreview() {
  LifeTrackTheme {
    // The four editor previews share one canvas and modifier and differ only in the
    // EquipmentPreviewData factory passed as state.
    TrainingEquipmentEditorScreen(
      state = EquipmentPreviewData.adjustable(),
      modifier = Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.background),
    )
  }
}

@Preview(
  widthDp = 360,
  heightDp = 760,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun TrainingEquipmentEditorScreenBothFormsPreview() {
  LifeTrackTheme {
    TrainingEquipmentEditorScreen(
      state = EquipmentPreviewData.bothForms(),
      modifier = Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.background),
    )
  }
}

@Preview(
  widthDp = 360,
  heightDp = 760,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun TrainingEquipmentEditorScreenBarbellPreview() {
  LifeTrackTheme {
    TrainingEquipmentEditorScreen(
      state = EquipmentPreviewData.barbell(),
      modifier = Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.background),
    )
  }
}

@Preview(
  widthDp = 360,
  heightDp = 760,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun TrainingEquipmentEditorScreenSupportPreview() {
  LifeTrackTheme {
    TrainingEquipmentEditorScreen(
      state = EquipmentPreviewData.support(),
      modifier = Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.background),
    )
  }
}

/**
 * A taller 900dp canvas than the screen previews gives the guidance panel more vertical room.
 */
@Preview(
  widthDp = 360,
  heightDp = 900,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun ExerciseGuidanceCatalogPreview() {
  LifeTrackTheme {
    // Here padding follows background, so the gutter is inset inside the painted area; without
    // fillMaxSize the preview wraps the panel's own size.
    ExerciseGuidance(
      exercise = EquipmentPreviewData.catalogExercise(),
      modifier = Modifier
        .background(MaterialTheme.colorScheme.background)
        .padding(LifeTrackSpacing.gutter),
    )
  }
}

@Preview(
  widthDp = 360,
  heightDp = 900,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun ExerciseGuidanceHandTypedPreview() {
  LifeTrackTheme {
    // Same layout as the catalogue preview but fed with the hand-typed exercise, so both kinds of
    // guidance input can be checked.
    ExerciseGuidance(
      exercise = EquipmentPreviewData.handTypedExercise(),
      modifier = Modifier
        .background(MaterialTheme.colorScheme.background)
        .padding(LifeTrackSpacing.gutter),
    )
  }
}

@Preview
@Composable
private fun EquipmentListPreview() {
    // Fixed preview data lets the list render with no data source or handlers.
    LifeTrackTheme { TrainingEquipmentScreen(state = EquipmentPreviewData.filled()) }
}

@Preview
@Composable
private fun EquipmentListEmptyPreview() {
    // Same as above, but in the empty state.
    LifeTrackTheme { TrainingEquipmentScreen(state = EquipmentPreviewData.empty()) }
}

@Preview
@Composable
private fun EquipmentEditorIrregularNotchesPreview() {
    // Réglage à pas irrégulier, en écran d'édition.
    LifeTrackTheme { TrainingEquipmentEditorScreen(state = EquipmentPreviewData.adjustable()) }
}

@Preview
@Composable
private fun EquipmentEditorBothFormsPreview() {
    // Réglage présenté sous ses deux formes, en écran d'édition.
    LifeTrackTheme { TrainingEquipmentEditorScreen(state = EquipmentPreviewData.bothForms()) }
}

@Preview
@Composable
private fun EquipmentEditorBarbellPreview() {
    // Barre de musculation, en écran d'édition.
    LifeTrackTheme { TrainingEquipmentEditorScreen(state = EquipmentPreviewData.barbell()) }
}

/**
 * The only editor preview of a levels kind.
 */
@Preview
@Composable
private fun EquipmentEditorLevelsPreview() {
    // Réglage à paliers, en écran d'édition.
    LifeTrackTheme { TrainingEquipmentEditorScreen(state = EquipmentPreviewData.support()) }
}

@Preview
@Composable
private fun ExerciseGuidancePreview() {
    // Guidage d'un jour du programme courant.
    LifeTrackTheme {
        // No modifier is passed, so unlike ExerciseGuidanceCatalogPreview the panel has no gutter
        // padding and no painted background.
        ExerciseGuidance(exercise = EquipmentPreviewData.catalogExercise())
    }
}

@Preview
@Composable
private fun ExerciseGuidanceUnknownPreview() {
    // Guidage pour un index de jour inconnu.
    LifeTrackTheme {
        // An exercise with no catalogue entry, unlike the preview above.
        ExerciseGuidance(exercise = EquipmentPreviewData.handTypedExercise())
    }
}

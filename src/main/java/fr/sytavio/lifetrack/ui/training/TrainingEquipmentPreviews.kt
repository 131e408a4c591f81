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

/**
 * uiMode is a bit field, so the night flag and the UI type are ORed together to set both parts.
 * This makes the preview render dark whatever the IDE setting is.
 */
@Preview(
  widthDp = 360,
  heightDp = 760,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun TrainingEquipmentScreenFilledPreview() {
  // The background is drawn explicitly because a preview has no window background. colorScheme is
  // read at this call site, so it comes from whatever MaterialTheme encloses this preview.
  TrainingEquipmentScreen(
    preview = EquipmentPreviewData.filled(),
    modifier = Modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.background),
  )
}

@Preview(
  widthDp = 360,
  heightDp = 760,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun TrainingEquipmentScreenEmptyPreview() {
  TrainingEquipmentScreen(
    preview = EquipmentPreviewData.empty(),
    modifier = Modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.background),
  )
}

@Preview(
  widthDp = 360,
  heightDp = 760,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun TrainingEquipmentEditorScreenAdjustablePreview() {
  TrainingEquipmentEditorScreen(
    preview = EquipmentPreviewData.adjustable(),
    modifier = Modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.background),
  )
}

@Preview(
  widthDp = 360,
  heightDp = 760,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun TrainingEquipmentEditorScreenBothFormsPreview() {
  TrainingEquipmentEditorScreen(
    preview = EquipmentPreviewData.bothForms(),
    modifier = Modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.background),
  )
}

@Preview(
  widthDp = 360,
  heightDp = 760,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun TrainingEquipmentEditorScreenBarbellPreview() {
  TrainingEquipmentEditorScreen(
    preview = EquipmentPreviewData.barbell(),
    modifier = Modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.background),
  )
}

@Preview(
  widthDp = 360,
  heightDp = 760,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun TrainingEquipmentEditorScreenSupportPreview() {
  TrainingEquipmentEditorScreen(
    preview = EquipmentPreviewData.support(),
    modifier = Modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.background),
  )
}

/**
 * The taller canvas leaves room for the full guidance text. There is no fillMaxSize, so the
 * component takes only its content height.
 */
@Preview(
  widthDp = 360,
  heightDp = 900,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun ExerciseGuidanceCatalogPreview() {
  // The background comes before the padding, so the gutter area is filled with the same colour
  // instead of staying transparent.
  ExerciseGuidance(
    exercise = EquipmentPreviewData.catalogExercise(),
    modifier = Modifier
      .background(MaterialTheme.colorScheme.background)
      .padding(LifeTrackSpacing.gutter),
  )
}

@Preview(
  widthDp = 360,
  heightDp = 900,
  uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
@Composable
private fun ExerciseGuidanceHandTypedPreview() {
  ExerciseGuidance(
    exercise = EquipmentPreviewData.handTypedExercise(),
    modifier = Modifier
      .background(MaterialTheme.colorScheme.background)
      .padding(LifeTrackSpacing.gutter),
  )
}

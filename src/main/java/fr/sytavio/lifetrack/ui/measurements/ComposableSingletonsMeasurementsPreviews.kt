package fr.sytavio.lifetrack.ui.measurements

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fr.sytavio.lifetrack.data.measurements.MeasurementSite
import java.time.LocalTime

/**
 * Preview screens, each passing MeasurementsActions.NoOp, Zone and false so only the state
 * differs. The single-entry variant also clears trend, and the form variant keeps its values as
 * typed text, such as "121,5" for waist and "44" for neck.
 */
object ComposableSingletonsMeasurementsPreviewsKt {
  // Screen with the fully loaded preview state.
  internal val loadedPreview: @Composable () -> Unit = {
    MeasurementsScreen(loaded(), MeasurementsActions.NoOp, Modifier, Zone, false)
  }

  // Screen whose history holds a single entry.
  internal val firstEverPreview: @Composable () -> Unit = {
    MeasurementsScreen(
      loaded().copy(history = history().take(1), trends = null),
      MeasurementsActions.NoOp,
      Modifier,
      Zone,
      false,
    )
  }

  // Screen with an empty state.
  internal val emptyPreview: @Composable () -> Unit = {
    MeasurementsScreen(MeasurementsUiState(false), MeasurementsActions.NoOp, Modifier, Zone, false)
  }

  // Screen with the entry form open and partly filled in.
  internal val sheetPreview: @Composable () -> Unit = {
    val state = loaded()
    val date = Today
    val time = LocalTime.of(7, 45)
    MeasurementsScreen(
      state.copy(
        form = MeasurementForm.blank(date, time).copy(
          fields = mapOf(MeasurementSite.WAIST to "121,5", MeasurementSite.NECK to "44"),
        ),
      ),
      MeasurementsActions.NoOp,
      Modifier,
      Zone,
      false,
    )
  }
}

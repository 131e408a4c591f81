package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

/**
 * Relies on every Loaded default to show the card before any calibration data.
 */
@Preview(name = "Calibrage · carte vide", showBackground = true)
@Composable private fun CalibrationCardEmptyPreview() =
    PreviewFrame { CalibrationCard(state = CalibrationUiState.Loaded(), onOpen = {}) }

@Preview(name = "Calibrage · 1 observation", showBackground = true)
@Composable private fun CalibrationCardOneObservationPreview() =
    PreviewFrame {
        CalibrationCard(
            state = CalibrationUiState.Loaded(knownSteps = 320, stridePx = 94f, observations = 1, declaredTotal = null),
            onOpen = {},
        )
    }

@Preview(name = "Calibrage · plusieurs observations", showBackground = true)
@Composable private fun CalibrationCardSeveralObservationsPreview() =
    PreviewFrame {
        CalibrationCard(
            state = CalibrationUiState.Loaded(knownSteps = 1_240, stridePx = 91.2f, observations = 3, declaredTotal = null),
            onOpen = {},
        )
    }

/**
 * Same values as the several-observations preview except declaredTotal, so any difference on the
 * card comes from that field alone.
 */
@Preview(name = "Calibrage · total déclaré", showBackground = true)
@Composable private fun CalibrationCardDeclaredTotalPreview() =
    PreviewFrame {
        CalibrationCard(
            state = CalibrationUiState.Loaded(knownSteps = 1_240, stridePx = 91.2f, observations = 3, declaredTotal = 18_420L),
            onOpen = {},
        )
    }

@Preview(name = "Calibrage · réglé à la main", showBackground = true)
@Composable private fun CalibrationCardManualPreview() =
    PreviewFrame {
        // Only manualStrideCm is set; the other fields keep their Loaded defaults.
        CalibrationCard(state = CalibrationUiState.Loaded(manualStrideCm = 76), onOpen = {})
    }

/**
 * The six empty lambdas are positional, so they follow CalibrationSheet's parameter order; the
 * previews below use named arguments, which stay bound if that order changes.
 */
@Preview(name = "Calibrage · feuille avec repère", widthDp = 420, heightDp = 1_800, showBackground = true)
@Composable private fun CalibrationSheetPreview() =
    PreviewFrame { CalibrationSheet(CalibrationSessionState.Loading, {}, {}, {}, {}, {}, {}) }

/**
 * The fixed heightDp bounds the rendered area, and content beyond it is cut off in the preview.
 */
@Preview(name = "Calibrage · feuille à arbitrer", widthDp = 420, heightDp = 1_900, showBackground = true)
@Composable private fun CalibrationSheetArbitrationPreview() =
    PreviewFrame {
        CalibrationSheet(
            state = CalibrationSessionState.AwaitingReading(
                windowSeconds = 23,
                activitySteps = 240,
                daySteps = 15_980,
                gpsKm = 0.31,
                gpsTotalKm = 2.74,
            ),
            onReadingBlur = {}, onPickActivity = {}, onPickDay = {},
            onActivityFieldChange = {}, onDayFieldChange = {}, onSave = {},
        )
    }

@Preview(name = "Calibrage · feuille refusée", widthDp = 420, heightDp = 1_650, showBackground = true)
@Composable private fun CalibrationSheetRefusedPreview() =
    PreviewFrame {
        CalibrationSheet(
            state = CalibrationSessionState.HardBlocked("trou de batterie, reprends plus tard"),
            onReadingBlur = {}, onPickActivity = {}, onPickDay = {},
            onActivityFieldChange = {}, onDayFieldChange = {}, onSave = {},
        )
    }

@Preview(name = "Calibrage · feuille sans réponse", widthDp = 420, heightDp = 1_650, showBackground = true)
@Composable private fun CalibrationSheetNoCandidatePreview() =
    PreviewFrame {
        CalibrationSheet(
            state = CalibrationSessionState.NoCandidate,
            onReadingBlur = {}, onPickActivity = {}, onPickDay = {},
            onActivityFieldChange = {}, onDayFieldChange = {}, onSave = {},
        )
    }

/** Shows preview content inside the app theme, in a padded full-width column on the theme background. */
@Composable
private fun PreviewFrame(content: @Composable () -> Unit) {
    // The theme wraps the Column so MaterialTheme.colorScheme.background reads the app's colors
    // rather than the Material defaults.
    LifeTrackTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.background)
                .padding(LifeTrackSpacing.gutter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Children stack from the top-left, inside the gutter padding.
            content()
        }
    }
}

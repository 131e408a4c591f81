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
 * calibration = null renders the card with no calibration at all.
 */
@Preview(name = "Calibrage · carte vide", showBackground = true)
@Composable private fun CalibrationCardEmptyPreview() =
    PreviewFrame { CalibrationCard(calibration = null, onCalibrate = {}, onDropObservation = {}, onSetReferenceBasis = {}) }

@Preview(name = "Calibrage · 1 observation", showBackground = true)
@Composable private fun CalibrationCardOneObservationPreview() =
    PreviewFrame {
        CalibrationCard(
            calibration = CalibrationPreviewData.single(),
            onCalibrate = {},
            onDropObservation = {},
            onSetReferenceBasis = {},
        )
    }

@Preview(name = "Calibrage · plusieurs observations", showBackground = true)
@Composable private fun CalibrationCardSeveralObservationsPreview() =
    PreviewFrame {
        CalibrationCard(
            calibration = CalibrationPreviewData.several(),
            onCalibrate = {},
            onDropObservation = {},
            onSetReferenceBasis = {},
        )
    }

/**
 * The same observation read with its reference declared as a total, so any difference on the
 * card comes from that declaration.
 */
@Preview(name = "Calibrage · total déclaré", showBackground = true)
@Composable private fun CalibrationCardDeclaredTotalPreview() =
    PreviewFrame {
        CalibrationCard(
            calibration = CalibrationPreviewData.declaredTotal(),
            onCalibrate = {},
            onDropObservation = {},
            onSetReferenceBasis = {},
        )
    }

@Preview(name = "Calibrage · réglé à la main", showBackground = true)
@Composable private fun CalibrationCardManualPreview() =
    PreviewFrame {
        CalibrationCard(
            calibration = CalibrationPreviewData.manual(),
            onCalibrate = {},
            onDropObservation = {},
            onSetReferenceBasis = {},
        )
    }

/**
 * Every sheet preview passes the same CalibrationPreviewData.NOW, so they all render against one
 * clock. The fixed heightDp bounds the rendered area, and content beyond it is cut off.
 */
@Preview(name = "Calibrage · feuille avec repère", widthDp = 420, heightDp = 1_800, showBackground = true)
@Composable private fun CalibrationSheetPreview() =
    PreviewFrame {
        CalibrationSheetContent(
            form = CalibrationForm.of(CalibrationPreviewData.single()).copy(referenceKcal = "300"),
            subtitle = CalibrationPreviewData.NOTICE,
            now = CalibrationPreviewData.NOW,
            actions = CalibrationActions.NoOp,
        )
    }

/** A reference that includes the rest: the sheet asks which reading it covers. */
@Preview(name = "Calibrage · feuille à arbitrer", widthDp = 420, heightDp = 1_900, showBackground = true)
@Composable private fun CalibrationSheetArbitrationPreview() =
    PreviewFrame {
        CalibrationSheetContent(
            form = CalibrationForm.of(CalibrationPreviewData.single()).copy(referenceKcal = "343"),
            subtitle = CalibrationPreviewData.NOTICE,
            now = CalibrationPreviewData.NOW,
            actions = CalibrationActions.NoOp,
        )
    }

/**
 * An implausible reference: the form carries the warning as given rather than one computed from
 * the input; 3000 / 260 ≈ 11.54, which appears as 11,5.
 */
@Preview(name = "Calibrage · feuille refusée", widthDp = 420, heightDp = 1_650, showBackground = true)
@Composable private fun CalibrationSheetRefusedPreview() =
    PreviewFrame {
        CalibrationSheetContent(
            form = CalibrationForm.of(CalibrationPreviewData.single()).copy(
                referenceKcal = "3000",
                error = "3 000 kcal pour 260 kcal mesurées donnerait un facteur de 11,5\u00a0: vérifie le chiffre relevé.",
            ),
            subtitle = CalibrationPreviewData.NOTICE,
            now = CalibrationPreviewData.NOW,
            actions = CalibrationActions.NoOp,
        )
    }

/** Built from empty() instead of single(), so there is no session to compare and the form starts blank. */
@Preview(name = "Calibrage · feuille sans réponse", widthDp = 420, heightDp = 1_650, showBackground = true)
@Composable private fun CalibrationSheetNoCandidatePreview() =
    PreviewFrame {
        CalibrationSheetContent(
            form = CalibrationForm.of(CalibrationPreviewData.empty()),
            subtitle = CalibrationPreviewData.NOTICE,
            now = CalibrationPreviewData.NOW,
            actions = CalibrationActions.NoOp,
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

package fr.sytavio.lifetrack.ui.activity

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

/**
 * calibration = null renders the card with no calibration at all.
 */
@Preview(name = "Card - empty", showBackground = true)
@Composable
private fun CalibrationCardEmptyPreview() {
    MaterialTheme {
        CalibrationCard(
            calibration = null,
            onCalibrate = {},
            onDropObservation = {},
            onSetReferenceBasis = {},
        )
    }
}

@Preview(name = "Card - single", showBackground = true)
@Composable
private fun CalibrationCardSinglePreview() {
    MaterialTheme {
        CalibrationCard(
            calibration = CalibrationPreviewData.single(),
            onCalibrate = {},
            onDropObservation = {},
            onSetReferenceBasis = {},
        )
    }
}

@Preview(name = "Card - several", showBackground = true)
@Composable
private fun CalibrationCardSeveralPreview() {
    MaterialTheme {
        CalibrationCard(
            calibration = CalibrationPreviewData.several(),
            onCalibrate = {},
            onDropObservation = {},
            onSetReferenceBasis = {},
        )
    }
}

@Preview(name = "Card - declared total", showBackground = true)
@Composable
private fun CalibrationCardDeclaredTotalPreview() {
    MaterialTheme {
        CalibrationCard(
            calibration = CalibrationPreviewData.declaredTotal(),
            onCalibrate = {},
            onDropObservation = {},
            onSetReferenceBasis = {},
        )
    }
}

@Preview(name = "Card - manual", showBackground = true)
@Composable
private fun CalibrationCardManualPreview() {
    MaterialTheme {
        CalibrationCard(
            calibration = CalibrationPreviewData.manual(),
            onCalibrate = {},
            onDropObservation = {},
            onSetReferenceBasis = {},
        )
    }
}

/**
 * The sheet previews use a dark background and a fixed phone-sized canvas so the whole sheet is
 * visible.
 */
@Preview(name = "Sheet - new", showBackground = true, backgroundColor = 0xFF0B1722, widthDp = 412, heightDp = 892)
@Composable
private fun CalibrationSheetNewPreview() {
    MaterialTheme {
        // Every sheet preview passes the same CalibrationPreviewData.NOW, so they all render
        // against one clock.
        CalibrationSheetContent(form = CalibrationForm.of(CalibrationPreviewData.single()).copy(referenceKcal = "300"), subtitle = SUBTITLE, now = CalibrationPreviewData.NOW, actions = CalibrationActions.NoOp)
    }
}

@Preview(name = "Sheet - manual input", showBackground = true, backgroundColor = 0xFF0B1722, widthDp = 412, heightDp = 860)
@Composable
private fun CalibrationSheetManualInputPreview() {
    MaterialTheme {
        CalibrationSheetContent(form = CalibrationForm.of(CalibrationPreviewData.single()).copy(referenceKcal = "343"), subtitle = SUBTITLE, now = CalibrationPreviewData.NOW, actions = CalibrationActions.NoOp)
    }
}

// An implausible reference: the form carries the warning about the resulting factor.
@Preview(name = "Sheet - implausible gap", showBackground = true, backgroundColor = 0xFF0B1722, widthDp = 412, heightDp = 892)
@Composable
private fun CalibrationSheetImplausibleGapPreview() {
    MaterialTheme {
        // The warning is set on the form's error directly, so this preview shows the text as given rather
        // than one computed from the input; 3000 / 260 ≈ 11.54, which appears as 11,5.
        CalibrationSheetContent(
            form = CalibrationForm.of(CalibrationPreviewData.single()).copy(
                referenceKcal = "3000",
                error = "3 000 kcal pour 260 kcal mesurées donnerait un facteur de 11,5\u00a0: vérifie le chiffre relevé.",
            ),
            subtitle = SUBTITLE,
            now = CalibrationPreviewData.NOW,
            actions = CalibrationActions.NoOp,
        )
    }
}

@Preview(name = "Sheet - add (blank)", showBackground = true, backgroundColor = 0xFF0B1722, widthDp = 412, heightDp = 892)
@Composable
private fun CalibrationSheetBlankPreview() {
    MaterialTheme {
        // Built from empty() instead of single(), so the form starts blank.
        CalibrationSheetContent(form = CalibrationForm.of(CalibrationPreviewData.empty()), subtitle = SUBTITLE, now = CalibrationPreviewData.NOW, actions = CalibrationActions.NoOp)
    }
}

private const val SUBTITLE = "Ce calibrage s'applique à tout ton historique\u00a0: dépense, bilan, cible et statistiques."

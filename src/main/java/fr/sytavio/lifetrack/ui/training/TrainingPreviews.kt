/*
 * Renders each training UI state built by TrainingPreviewData as an Android Studio preview. Card
 * previews go through PreviewCard, and full-screen previews go through PreviewScreen. Both wrap
 * the content in LifeTrackTheme and pass TrainingActions.NoOp, so any taps in a preview do
 * nothing. The plan editor preview calls TrainingPlanEditorScreen directly inside the theme.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

// Un aperçu par état de la carte, alimenté par les données inventées de TrainingPreviewData.

@Preview(name = "Training · données chargées (N1)", showBackground = true, backgroundColor = 0xFF111823, widthDp = 380)
@Composable
private fun TrainingCardLoadedPreview() = PreviewCard(TrainingPreviewData.loaded())

/**
 * The partlyAutomatic state is reused further down by the mixed full-screen preview, so the card
 * and the screen can be compared on the same data.
 */
@Preview(name = "Training · jour mixte (partiellement automatique)", showBackground = true, backgroundColor = 0xFF111823, widthDp = 380)
@Composable
private fun TrainingCardAutoTickedPreview() = PreviewCard(TrainingPreviewData.partlyAutomatic())

@Preview(name = "Training · accès refusé (N2)", showBackground = true, backgroundColor = 0xFF111823, widthDp = 380)
@Composable
private fun TrainingCardRefusedPreview() = PreviewCard(TrainingPreviewData.refused())

@Preview(name = "Training · journée complète (N3)", showBackground = true, backgroundColor = 0xFF111823, widthDp = 380)
@Composable
private fun TrainingCardCompletePreview() = PreviewCard(TrainingPreviewData.complete())

@Preview(name = "Training · jour de repos planifié", showBackground = true, backgroundColor = 0xFF111823, widthDp = 380)
@Composable
private fun TrainingCardRestDayPreview() = PreviewCard(TrainingPreviewData.restDay())

@Preview(name = "Training · repos (séance optionnelle)", showBackground = true, backgroundColor = 0xFF111823, widthDp = 380)
@Composable
private fun TrainingCardNoPlanPreview() = PreviewCard(TrainingPreviewData.noPlan())

@Preview(name = "Training · aucune activité (N4)", showBackground = true, backgroundColor = 0xFF111823, widthDp = 380)
@Composable
private fun TrainingCardUnavailablePreview() = PreviewCard(TrainingPreviewData.unavailable())

@Preview(name = "Training · chargement (N5)", showBackground = true, backgroundColor = 0xFF111823, widthDp = 380)
@Composable
private fun TrainingCardLoadingPreview() = PreviewCard(TrainingPreviewData.loading())

@Preview(name = "Training · erreur (N5)", showBackground = true, backgroundColor = 0xFF111823, widthDp = 380)
@Composable
private fun TrainingCardErrorPreview() = PreviewCard(TrainingPreviewData.failed())

/**
 * Full-screen previews set both width and height, giving the screen a fixed phone-sized frame,
 * while card previews set only a width.
 */
@Preview(name = "Training · Écran complet (mixte)", showBackground = true, backgroundColor = 0xFF111823, widthDp = 412, heightDp = 915)
@Composable
private fun TrainingScreenMixedDayPreview() = PreviewScreen(TrainingPreviewData.partlyAutomatic())

@Preview(name = "Training · Écran complet (sans sport Health Connect)", showBackground = true, backgroundColor = 0xFF111823, widthDp = 412, heightDp = 915)
@Composable
private fun TrainingScreenWithoutSportTypePreview() = PreviewScreen(TrainingPreviewData.withoutSportType())

/**
 * Unlike the other previews, the editor is given only a state and no actions argument, so it skips
 * both helper wrappers.
 */
@Preview(name = "Training · édition du plan (MIMEC2412 Consolider)", showBackground = true, backgroundColor = 0xFF111823, widthDp = 412, heightDp = 915)
@Composable
private fun PlanEditorLockedWeekPreview() = LifeTrackTheme { TrainingPlanEditorScreen(TrainingPreviewData.lockedWeek()) }

@Composable
private fun PreviewScreen(state: TrainingUiState) = LifeTrackTheme {
    // MaterialTheme.colorScheme is read inside the LifeTrackTheme lambda, so the background comes
    // from the app theme rather than the Material defaults.
    TrainingScreen(state, TrainingActions.NoOp, Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background))
}

/**
 * Shared by every card preview, so a change to the modifier chain here affects all of them at
 * once.
 */
@Composable
private fun PreviewCard(state: TrainingUiState) = LifeTrackTheme {
    TrainingTodayCard(
        state = state,
        actions = TrainingActions.NoOp,
        modifier = Modifier.background(MaterialTheme.colorScheme.background).padding(LifeTrackSpacing.gutter),
    )
}

/*
 * Renders the planning screen in five fixed states for design previews, each wrapping a prepared
 * TrainingPlanningUiState in the app theme with no-op actions.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme
import java.time.ZoneId

/** Aperçus visuels des états de l'écran de planning. */
@Composable
private fun PlanningNominalPreview() = Preview(PlanningPreviewData.nominal())

@Composable
private fun PlanningOneSessionWeekPreview() = Preview(PlanningPreviewData.oneSessionWeek())

@Composable
private fun PlanningRemindersOffPreview() = Preview(PlanningPreviewData.remindersOff())

@Composable
private fun PlanningBlockedPreview() = Preview(PlanningPreviewData.blocked())

/**
 * With loading cleared, unavailable set and no error, neither showsLoading nor showsError holds,
 * so only the unavailable state shows.
 */
@Composable
private fun PlanningUnavailablePreview() =
    Preview(TrainingPlanningUiState(loading = false, unavailable = true))

@Composable
private fun Preview(state: TrainingPlanningUiState) {
    LifeTrackTheme {
        // A fixed zone keeps zone-dependent output the same on any machine, and the themed
        // background keeps the preview opaque.
        TrainingPlanningScreen(
            state = state,
            actions = TrainingPlanningActions.NoOp,
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            zone = ZoneId.of("Europe/Paris"),
        )
    }
}

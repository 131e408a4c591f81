package fr.sytavio.lifetrack.ui.settings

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
import fr.sytavio.lifetrack.data.calorierange.CalorieRangeSettings
import fr.sytavio.lifetrack.data.repair.RepairReport
import fr.sytavio.lifetrack.data.repair.SuspectWorkout
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme
import java.time.Duration
import java.time.Instant

/**
 * Previews du réglage de la plage de calories et de la réparation des séances :
 *
 *  1. [CalorieRangeCardPreview] — le réglage courant avec la bande verte.
 *  2. [CalorieRangeCardNoTargetPreview] — aucun objectif connu.
 *  3. [WorkoutRepairIdlePreview] — aucune analyse lancée.
 *  4. [WorkoutRepairFoundPreview] — l'analyse a trouvé des séances suspectes.
 *  5. [WorkoutRepairDonePreview] — la réparation est terminée.
 */

// --- 1. Réglage courant ---------------------------------------------------

@Preview(name = "Calorie range — card")
@Composable
private fun CalorieRangeCardPreview() {
  // loading overrides its default of true. The settings keep their default UNKNOWN, so the
  // displayed precision comes from the 10.0 draft.
  PreviewFrame { CalorieRangeCard(state = CalorieRangeUiState(loading = false, draftPrecisionPct = 10.0), actions = CalorieRangeActions.NoOp) }
}

// --- 2. Pas encore d'objectif renseigné ----------------------------------

@Preview(name = "Calorie range — no target")
@Composable
private fun CalorieRangeCardNoTargetPreview() {
  PreviewFrame {
    // There is no draft here, so the displayed precision falls back to the settings' own value.
    CalorieRangeCard(state = CalorieRangeUiState(loading = false, settings = CalorieRangeSettings.UNKNOWN), actions = CalorieRangeActions.NoOp)
  }
}

// --- 3. Aucune analyse lancée ---------------------------------------------

@Preview(name = "Workout repair — idle")
@Composable
private fun WorkoutRepairIdlePreview() {
  PreviewFrame { WorkoutRepairCard(state = WorkoutRepairUiState(), actions = CalorieRangeActions.NoOp) }
}

// --- 4. Suspects trouvés --------------------------------------------------

@Preview(name = "Workout repair — found")
@Composable
private fun WorkoutRepairFoundPreview() {
  // Three suspects over the same 44 minutes: one with no energy and two low ones. suspect divides
  // kcal by 44, so 30.0 gives about 0.68 kcal per minute and 8.0 about 0.18, while the null one
  // has no rate.
  PreviewFrame {
    WorkoutRepairCard(
      state =
        WorkoutRepairUiState(
          suspects =
            listOf(
              // Séance sans énergie enregistrée.
              suspect(id = 101, kcal = null),
              // Séance avec une énergie trop basse pour sa durée.
              suspect(id = 102, kcal = 30.0),
              suspect(id = 103, kcal = 8.0),
            ),
        ),
      actions = CalorieRangeActions.NoOp,
    )
  }
}

// --- 5. Passe terminée ----------------------------------------------------

@Preview(name = "Workout repair — done")
@Composable
private fun WorkoutRepairDonePreview() {
  // One workout was corrected and nothing is left to repair.
  PreviewFrame {
    WorkoutRepairCard(
      state =
        WorkoutRepairUiState(
          suspects = emptyList(),
          report = RepairReport(sent = 1, inserted = 0, updated = 1, duplicates = 0, errors = 0, errorMessages = emptyList()),
        ),
      actions = CalorieRangeActions.NoOp,
    )
  }
}

/** Séance de course de 44 minutes ; sans énergie si [kcal] est null, sinon à énergie basse. */
internal fun suspect(
  id: Long,
  kcal: Double?,
): SuspectWorkout =
  SuspectWorkout(
    id,
    "hc-$id",
    "health_connect",
    Instant.parse("2026-08-17T17:00:00Z"),
    Duration.ofMinutes(44),
    "running",
    null,
    kcal,
    kcal?.let { it / 44.0 },
    44.0,
    if (kcal == null) "missing_energy" else "low_energy",
  )

/**
 * Shared frame: a full-width, padded column on the theme background that stacks several cards with
 * the card spacing.
 */
@Composable
private fun PreviewFrame(content: @Composable () -> Unit) {
  // The Column reads MaterialTheme.colorScheme, so it sits inside LifeTrackTheme.
  LifeTrackTheme {
    Column(
      modifier =
        Modifier.fillMaxWidth()
          .background(MaterialTheme.colorScheme.background)
          .padding(LifeTrackSpacing.gutter),
      verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
      horizontalAlignment = Alignment.Start,
    ) {
      content()
    }
  }
}

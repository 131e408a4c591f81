package fr.sytavio.lifetrack.ui.targets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.data.targets.NutritionTarget
import fr.sytavio.lifetrack.data.targets.NutritionTargets
import fr.sytavio.lifetrack.data.targets.TargetValue
import fr.sytavio.lifetrack.data.targets.TargetsSuggestion
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

/** Saved numbers: protein is set manually, everything else follows the computation. */
fun ownersNumbers(): NutritionTargets = NutritionTargets(
    mapOf(
        NutritionTarget.CALORIES to TargetValue(
            2208.6,
            2208.6,
            label = "Mifflin-St Jeor \u00d7 1,375 \u2212 770 kcal/j (0,7 kg/semaine)",
        ),
        NutritionTarget.FAT to TargetValue(
            73.6,
            73.6,
            label = "30 % de l\u2019objectif calorique",
        ),
        NutritionTarget.PROTEIN to TargetValue(
            180.0,
            196.8,
            180.0,
            true,
            label = "Valeur d\u00e9finie manuellement",
        ),
        NutritionTarget.CARBS to TargetValue(
            206.6,
            206.6,
            label = "Reste de l\u2019objectif calorique",
        ),
        NutritionTarget.FIBER to TargetValue(
            30.9,
            30.9,
            label = "14 g pour 1 000 kcal",
        ),
    ),
)

/** Computed suggestion matching [ownersNumbers]. */
fun ownersSuggestion(): TargetsSuggestion = TargetsSuggestion(
    mapOf(
        NutritionTarget.CALORIES to 2208.6,
        NutritionTarget.FAT to 73.6,
        NutritionTarget.PROTEIN to 196.8,
        NutritionTarget.CARBS to 189.8,
        NutritionTarget.FIBER to 30.9,
    ),
    2166.25,
    "Mifflin-St Jeor : 123 kg, 173 cm, 30 ans",
    2978.6,
    "M\u00e9tabolisme de base \u00d7 1,375 (activit\u00e9 mod\u00e9r\u00e9e)",
)

/** State holding both the computed suggestion and the saved numbers. */
fun ownersState(): NutritionTargetsUiState =
    NutritionTargetsUiState()
        .withSuggestion(ownersSuggestion())
        .withTargets(ownersNumbers())

/** Numbers with nothing ever edited: every value mirrors the computed suggestion. */
fun fullyAutomatic(): NutritionTargets = NutritionTargets(
    ownersNumbers().values.mapValues { (target, value) ->
        val computed = ownersSuggestion().get(target)
        // Each positional argument follows the constructor order, so the manual value is cleared,
        // the flag is turned off and the label is kept. This gives protein 196.8 and carbs
        // 189.8 instead of 180.0 and 206.6. The 16.8 g protein gap at 4 kcal/g is 67.2 kcal, which
        // is 16.8 g of carbs.
        value.copy(computed, computed, null, false)
    },
)

/**
 * Shared theme, background and scrolling column for every preview. The scroll lets a screen taller
 * than the preview frame still render in full.
 */
@Composable
private fun PreviewShell(content: @Composable () -> Unit) {
    LifeTrackTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(LifeTrackSpacing.gutter),
            ) {
                content()
            }
        }
    }
}

/** One manually set target next to computed ones. */
@Preview
@Composable
private fun TargetsMixedPreview() {
    PreviewShell { NutritionTargetsSection(state = ownersState(), actions = NutritionTargetsActions.NoOp) }
}

@Preview
@Composable
private fun TargetsFullyAutomaticPreview() {
    PreviewShell {
        // withTargets swaps only the saved numbers. The suggestion from ownersState stays, so
        // every value matches it.
        NutritionTargetsSection(state = ownersState().withTargets(fullyAutomatic()), actions = NutritionTargetsActions.NoOp)
    }
}

@Preview
@Composable
private fun TargetsEditingPreview() {
    PreviewShell {
        // Switching calories to manual shows its field open for editing.
        NutritionTargetsSection(
            state = ownersState().withMode(NutritionTarget.CALORIES, true),
            actions = NutritionTargetsActions.NoOp,
        )
    }
}

@Preview
@Composable
private fun TargetsLoadingPreview() {
    // A default state has neither suggestion nor targets, which is shown as loading.
    PreviewShell { NutritionTargetsSection(state = NutritionTargetsUiState(), actions = NutritionTargetsActions.NoOp) }
}

@Preview
@Composable
private fun TargetsErrorPreview() {
    PreviewShell {
        // Error with no data loaded, so only the message is shown.
        NutritionTargetsSection(
            state = NutritionTargetsUiState(failure = "Impossible d’enregistrer les cibles."),
            actions = NutritionTargetsActions.NoOp,
        )
    }
}

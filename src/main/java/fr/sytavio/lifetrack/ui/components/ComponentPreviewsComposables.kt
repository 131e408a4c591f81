/*
 * Renders the shared UI components with fixed sample data, mostly inside PreviewSurface, so their
 * look can be checked without real journal or sync data. Each sample is a value of type
 * @Composable () -> Unit rather than a function, so it is only drawn when a caller invokes it
 * inside a composition. The inputs are chosen to cover edge cases: consumption under a budget,
 * over it and with a zero budget; macro bars with no target and with an exceeded target; cards and
 * rows with every optional part or with none. Only the first quantity stepper keeps its value in
 * state, so it is the only one whose shown value moves when tapped.
 */
package fr.sytavio.lifetrack.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.food.QuantityStep
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.Macro
import fr.sytavio.lifetrack.ui.theme.macroColors

/**
 * Three sizes side by side; only the largest overrides tint, so the default tint can be
 * compared against onSurface.
 */
val logoPreview: @Composable () -> Unit = {
    PreviewSurface {
        // The logo sizes differ, so the Row centres them vertically and spaces them by
        // LifeTrackSpacing.large.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large),
        ) {
            LifeTrackLogo(size = 24.dp)
            LifeTrackLogo(size = 32.dp)
            LifeTrackLogo(size = 48.dp, tint = MaterialTheme.colorScheme.onSurface)
        }
        // The wordmark sits outside the Row, so it is not part of the size comparison.
        LifeTrackWordmark()
    }
}

/**
 * 1240 of a 2100 budget is 860 under, the ordinary in-budget case.
 */
val calorieRingPreview: @Composable () -> Unit = {
    PreviewSurface {
        CalorieRing(consumedKcal = 1240, budgetKcal = 2100, animate = false)
    }
}

/**
 * 2480 against 2100 is 380 over, the over-budget case.
 */
val calorieRingOverPreview: @Composable () -> Unit = {
    PreviewSurface {
        CalorieRing(consumedKcal = 2480, budgetKcal = 2100, animate = false)
    }
}

/**
 * A budget of 0 is the no-target case.
 */
val calorieRingNoTargetPreview: @Composable () -> Unit = {
    PreviewSurface {
        CalorieRing(consumedKcal = 640, budgetKcal = 0, animate = false)
    }
}

/**
 * The first three bars are all under their targets: 47 of 70, 214 of 240 and 96.5 of 130.
 */
val macroBarsPreview: @Composable () -> Unit = {
    PreviewSurface {
        MacroBar(Macro.FAT, 47.0, 70.0, animate = false)
        MacroBar(Macro.CARBS, 214.0, 240.0, animate = false)
        MacroBar(Macro.PROTEIN, 96.5, 130.0, animate = false)
        // No target, then a target already exceeded.
        MacroBar(Macro.FIBER, 12.0, 0.0, animate = false)
        // PROTEIN appears a second time: 148 against the same 130 target is 18 over.
        MacroBar(Macro.PROTEIN, 148.0, 130.0, animate = false)
    }
}

/**
 * The first header uses only the subtitle slot and the second only the action slot, which takes a
 * TextButton.
 */
val sectionHeadersPreview: @Composable () -> Unit = {
    PreviewSurface {
        SectionHeader("Repas du jour", subtitle = "4 repas · 1 240 kcal")
        SectionHeader(
            "Aliments fréquents",
            action = { TextButton(onClick = {}) { Text("Tout voir") } },
        )
    }
}

val statCardsPreview: @Composable () -> Unit = {
    PreviewSurface {
        // The trend is DOWN but the tone is POSITIVE, so direction and tone are passed separately:
        // a weight drop counts as good.
        StatCard(
            label = "Poids",
            value = "82,4",
            unit = "kg",
            icon = R.drawable.ic_nav_stats,
            delta = StatDelta("−0,4 sur 7 j", TrendDirection.DOWN, DeltaTone.POSITIVE),
        )
        // The same DOWN direction is paired here with a NEGATIVE tone. The card also sets an
        // accent colour and onClick, which the first card leaves unset.
        StatCard(
            label = "Pas aujourd'hui",
            value = "8 412",
            icon = R.drawable.ic_nav_activity,
            accent = MaterialTheme.macroColors.protein,
            delta = StatDelta("−1 200 vs hier", TrendDirection.DOWN, DeltaTone.NEGATIVE),
            onClick = {},
        )
        // Only label and value are given, so every other parameter keeps its default.
        StatCard(label = "Séances cette semaine", value = "3")
    }
}

/**
 * The rows are drawn on a plain Surface with the background colour inside a Column, not in
 * PreviewSurface.
 */
val foodRowsPreview: @Composable () -> Unit = {
    Surface(color = MaterialTheme.colorScheme.background) {
        Column {
            FoodRow(
                name = "Yaourt nature brassé",
                brand = "Danone",
                supporting = "61 kcal",
                onClick = {},
                trailing = {
                    IconButton(onClick = {}) {
                        // The icon has no content description, so it gives no text of its own to
                        // accessibility services.
                        Icon(painterResource(R.drawable.ic_add), contentDescription = null)
                    }
                },
            )
            // The long name and brand exercise wrapping or truncation. The supporting line
            // gives the quantity with its kcal.
            FoodRow(
                name = "Pain de campagne tranché, farine de blé T80",
                brand = "Boulangerie du coin",
                supporting = "120 g · 312 kcal",
            )
            // A row with only a name: no brand, supporting line, click or trailing slot.
            FoodRow(name = "Œuf dur")
        }
    }
}

/**
 * The three views are loading with a label, empty with an action button, and error with a retry
 * callback.
 */
val stateViewsPreview: @Composable () -> Unit = {
    PreviewSurface {
        LoadingState(label = "Recherche…")
        EmptyState(
            title = "Aucun repas aujourd'hui",
            body = "Scanne un produit ou cherche un aliment pour commencer.",
            action = { TextButton(onClick = {}) { Text("Scanner un produit") } },
        )
        ErrorState(
            message = "Serveur injoignable. Vérifie le réseau ou le VPN.",
            onRetry = {},
        )
    }
}

val quantityStepperPreview: @Composable () -> Unit = {
    PreviewSurface {
        // The value lives in a remembered state updated by the stepper.
        var grams by remember { mutableDoubleStateOf(120.0) }
        // onValueChange writes the new value back to grams, so each step is shown again on the
        // next recomposition.
        QuantityStepper(
            value = grams,
            onValueChange = { grams = it },
            onValueClick = {},
        )
        // Counted in pieces, with the step and range of the "piece" unit.
        QuantityStepper(
            value = 2.0,
            onValueChange = {},
            step = QuantityStep.of("piece"),
            range = QuantityStep.rangeOf("piece"),
            unit = "pièces",
            stepUnit = "pièce",
            onValueClick = {},
        )
        // Starting at 0.0, the bottom of the 0..500 range with a step of 10, shows the stepper at
        // its lower bound.
        QuantityStepper(
            value = 0.0,
            onValueChange = {},
            step = 10.0,
            range = 0.0..500.0,
        )
    }
}

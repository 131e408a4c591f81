/*
 * Previews that render each shared UI component with fixed sample data in the Android Studio
 * preview pane. Each preview composes LifeTrackTheme first and then PreviewSurface, so every
 * component is drawn with the app's colors, the standard gutter padding and large spacing in a
 * centered column. Calling a component more than once inside one PreviewSurface stacks the results
 * vertically. None of the previews holds state or reacts to input.
 */
package fr.sytavio.lifetrack.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.Macro
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

// MARK: - Logo

@Preview(showBackground = true)
@Composable
private fun LogoPreview() = LifeTrackTheme {
    PreviewSurface {
        LifeTrackLogo()
    }
}

// MARK: - Calorie Ring

@Preview(showBackground = true)
@Composable
private fun CalorieRingUnderGoalPreview() = LifeTrackTheme {
    // 1480 against a 2200 budget is the under-goal case, with 720 kcal still left.
    PreviewSurface {
        CalorieRing(consumedKcal = 1480, budgetKcal = 2200)
    }
}

/**
 * 2680 against the same 2200 budget is 480 kcal over it, which exercises the over-goal case.
 */
@Preview(showBackground = true)
@Composable
private fun CalorieRingOverGoalPreview() = LifeTrackTheme {
    PreviewSurface {
        CalorieRing(consumedKcal = 2680, budgetKcal = 2200)
    }
}

@Preview(showBackground = true)
@Composable
private fun CalorieRingNoGoalPreview() = LifeTrackTheme {
    PreviewSurface {
        // A budget of 0 shows the ring with no target to compare against.
        CalorieRing(consumedKcal = 540, budgetKcal = 0)
    }
}

// MARK: - Macro Bars

@Preview(showBackground = true)
@Composable
private fun MacroBarsPreview() = LifeTrackTheme {
    // All three bars go into one surface, so they stack with large spacing and can be compared
    // side by side.
    PreviewSurface {
        MacroBar(Macro.PROTEIN, 118.0, 0.0)
        MacroBar(Macro.CARBS, 142.0, 0.0)
        MacroBar(Macro.FAT, 56.0, 0.0)
    }
}

// MARK: - Section Header

@Preview(showBackground = true)
@Composable
private fun SectionHeaderPreview() = LifeTrackTheme {
    PreviewSurface {
        SectionHeader(
            title = "Recent foods",
            modifier = Modifier.fillMaxWidth()
        )
    }
}

// MARK: - Stat Card

@Preview(showBackground = true)
@Composable
private fun StatCardPreview() = LifeTrackTheme {
    PreviewSurface {
        // The trend direction and the tone are separate arguments, so a falling value (DOWN) can
        // still be marked POSITIVE here.
        StatCard(
            label = "Weight",
            value = "71.8",
            unit = "kg",
            delta = StatDelta("-0.4", TrendDirection.DOWN, DeltaTone.POSITIVE),
            modifier = Modifier.width(168.dp)
        )
    }
}

// MARK: - Food Row

@Preview(showBackground = true)
@Composable
private fun FoodRowPreview() = LifeTrackTheme {
    PreviewSurface {
        FoodRow(
            name = "Greek yogurt",
            supporting = "170 g · nature · 91 kcal"
        )
    }
}

// MARK: - State views

@Preview(showBackground = true)
@Composable
private fun StateViewsPreview() = LifeTrackTheme {
    PreviewSurface {
        Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large)) {
            LoadingState()
            // The retry callback does nothing, so tapping retry in the preview has no effect.
            ErrorState(message = "The server is unreachable." , modifier = Modifier, onRetry = {})
            EmptyState(
                title = "No foods yet",
                body = "Add foods to start building this database."
            )
        }
    }
}

// MARK: - Quantity Stepper

@Preview(showBackground = true)
@Composable
private fun QuantityStepperPreview() = LifeTrackTheme {
    PreviewSurface {
        // The value is a fixed literal and the change callback is empty, so stepping does not move
        // it off 2.0.
        QuantityStepper(
            value = 2.0,
            onValueChange = {},
            modifier = Modifier.width(160.dp)
        )
    }
}

/**
 * Lays out previewed components in a centered column on the app background,
 * padded by the standard gutter.
 */
@Composable
internal fun PreviewSurface(content: @Composable () -> Unit) {
    Surface(color = MaterialTheme.colorScheme.background) {
        // Full width lets the centered alignment work across the whole preview, not just the
        // widest child.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.background)
                .padding(LifeTrackSpacing.gutter),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Content is emitted straight into this Column, so every top-level child gets the
            // large spacing.
            content()
        }
    }
}

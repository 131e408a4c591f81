/*
 * Shows a small manual badge and maps each nutrition target to its label string. The badge
 * replaces its semantics with a single description built from an optional label, so screen readers
 * hear one phrase.
 */
package fr.sytavio.lifetrack.ui.targets

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.targets.NutritionTarget

@Composable
fun ManualTargetBadge(
    modifier: Modifier = Modifier,
    label: String? = null
) {
    val badgeText = stringResource(R.string.targets_manual_badge)
    // A null label falls back to the visible badge text as the description.
    val description = label
        ?.let { stringResource(R.string.targets_manual_content_description, it) }
        ?: badgeText

    Surface(
        modifier = modifier.clearAndSetSemantics {
            contentDescription = description
        },
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer
    ) {
        Text(
            text = badgeText,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            style = MaterialTheme.typography.labelSmall
        )
    }
}

val NutritionTarget.labelRes: Int
    get() = when (this) {
        NutritionTarget.CALORIES -> R.string.targets_calories
        NutritionTarget.FAT -> R.string.targets_fat
        NutritionTarget.PROTEIN -> R.string.targets_protein
        NutritionTarget.CARBS -> R.string.targets_carbs
        NutritionTarget.FIBER -> R.string.targets_fiber
    }

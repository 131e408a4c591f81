/*
 * Composable content lambdas for the stats screen: two button labels, two chart legends and a
 * muted note. Both legends wrap LegendEntry lists in ChartLegend. Colors come from colorScheme and
 * the theme extensions macroColors and semanticColors. The RowScope receivers let the labels fill
 * button content slots, and the ColumnScope receiver lets the note sit in a column.
 */
package fr.sytavio.lifetrack.ui.stats

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.theme.macroColors
import fr.sytavio.lifetrack.ui.theme.semanticColors

internal val openWeighInsButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.stats_weight_open_weigh_ins))
}

internal val loginButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.stats_login_action))
}

/**
 * The legend has three entries. Intake uses the kcal macro color and over-budget uses the serious
 * semantic color. Only the budget entry is dashed, in onSurfaceVariant.
 */
internal val kcalChartLegend: @Composable () -> Unit = {
    ChartLegend(
        listOf(
            LegendEntry(stringResource(R.string.stats_kcal_legend_intake), MaterialTheme.macroColors.kcal),
            LegendEntry(stringResource(R.string.stats_kcal_legend_over), MaterialTheme.semanticColors.serious),
            LegendEntry(
                stringResource(R.string.stats_kcal_legend_budget),
                MaterialTheme.colorScheme.onSurfaceVariant,
                dashed = true,
            ),
        ),
    )
}

/**
 * The labelSmall style and the onSurfaceVariant color make this note secondary text.
 */
internal val healthLocalNote: @Composable ColumnScope.() -> Unit = {
    Text(
        stringResource(R.string.stats_health_local_note),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Neither entry is dashed, so the legend tells measured and estimated resting heart rate apart
 * only by color: tertiary and outline.
 */
internal val restingHeartRateLegend: @Composable () -> Unit = {
    ChartLegend(
        listOf(
            LegendEntry(stringResource(R.string.health_heart_resting_measured), MaterialTheme.colorScheme.tertiary),
            LegendEntry(stringResource(R.string.health_heart_resting_estimated), MaterialTheme.colorScheme.outline),
        ),
    )
}

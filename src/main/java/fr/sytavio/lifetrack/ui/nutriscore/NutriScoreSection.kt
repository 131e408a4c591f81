package fr.sytavio.lifetrack.ui.nutriscore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.nutriscore.NutriBreakdown
import fr.sytavio.lifetrack.data.nutriscore.NutriComponent
import fr.sytavio.lifetrack.data.nutriscore.NutriCoverage
import fr.sytavio.lifetrack.data.nutriscore.NutriScore
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * The Nutri-Score block of a food or a meal: the badge beside [title] (the plain Nutri-Score
 * title when null) with the score's label, family and version, then, behind a show/hide toggle,
 * the points breakdown, the assumptions, the meal [coverage] and the limits of the score. Graded
 * [beverages] of a meal are listed apart, since a meal score never averages drinks with solids.
 * An ungraded score shows its reason instead.
 */
@Composable
fun NutriScoreSection(
    score: NutriScore,
    modifier: Modifier = Modifier,
    title: String? = null,
    badgeSize: Dp = NutriScoreBadgeDefaults.compact,
    coverage: NutriCoverage? = null,
    beverages: List<NutriScore> = emptyList(),
) {
    var expanded by rememberSaveable { mutableStateOf(false) }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            NutriScoreBadge(score = score, size = badgeSize)
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title ?: stringResource(R.string.nutriscore_title),
                    style = MaterialTheme.typography.titleSmall,
                )
                if (score.label.isNotBlank()) {
                    Text(score.label, style = MaterialTheme.typography.bodySmall)
                }
                FamilyLine(score)
                score.sourceLabel?.takeIf { it.isNotBlank() }?.let { SmallNote(it) }
            }
        }
        // Without a grade, the reason is all there is to say.
        if (!score.hasGrade) {
            (score.reasonLabel?.takeIf { it.isNotBlank() } ?: score.notice.takeIf { it.isNotBlank() })
                ?.let { SmallNote(it) }
        }
        TextButton(onClick = { expanded = !expanded }) {
            Text(stringResource(if (expanded) R.string.nutriscore_detail_hide else R.string.nutriscore_detail_show))
        }
        if (expanded) {
            score.breakdown?.let { Breakdown(it, score.points) }
            val assumptions = score.assumptions + score.missing
            if (assumptions.isNotEmpty()) {
                Text(stringResource(R.string.nutriscore_assumptions_title), style = MaterialTheme.typography.labelLarge)
                assumptions.forEach { SmallNote("• $it") }
            }
            coverage?.let { Coverage(it) }
            if (score.hasGrade && score.notice.isNotBlank()) SmallNote(score.notice)
            SmallNote(stringResource(R.string.nutriscore_limit_scope))
            SmallNote(stringResource(R.string.nutriscore_limit_family))
            if (score.attribution.isNotBlank()) SmallNote(score.attribution)
        }
        if (beverages.isNotEmpty()) {
            Text(stringResource(R.string.nutriscore_beverages_title), style = MaterialTheme.typography.labelLarge)
            beverages.forEach { beverage ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    NutriScoreBadge(score = beverage, size = badgeSize)
                    Text(beverage.label, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/** "Famille : …" for a known scale, then the 2023 version mark. */
@Composable
private fun FamilyLine(score: NutriScore) {
    val parts = listOfNotNull(
        score.scale?.let { scaleLabel(it) }?.let { "${stringResource(R.string.nutriscore_family)} : $it" },
        if (score.is2023) stringResource(R.string.nutriscore_version_2023) else null,
    )
    if (parts.isNotEmpty()) SmallNote(parts.joinToString(" · "))
}

/** The negative and positive points, their total when the score has one, and each component. */
@Composable
private fun Breakdown(breakdown: NutriBreakdown, total: Int?) {
    val points = stringResource(R.string.nutriscore_component_points)
    SmallNote("${stringResource(R.string.nutriscore_points_negative)} : ${breakdown.negativePoints} $points")
    breakdown.components.filterNot { it.isPositive }.forEach { ComponentRow(it, points) }
    SmallNote("${stringResource(R.string.nutriscore_points_positive)} : ${breakdown.positivePoints} $points")
    breakdown.components.filter { it.isPositive }.forEach { ComponentRow(it, points) }
    total?.let { SmallNote("${stringResource(R.string.nutriscore_points_total)} : $it $points") }
}

@Composable
private fun ComponentRow(component: NutriComponent, points: String) {
    val value = component.value?.let {
        "${stringResource(R.string.nutriscore_component_value)} : ${LifeTrackFormat.decimal(it, 2)} ${component.unit}".trimEnd()
    } ?: stringResource(R.string.nutriscore_component_value_unknown)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(component.labelFr, style = MaterialTheme.typography.bodySmall)
            SmallNote(value)
        }
        Text(
            text = "${component.points}/${component.pointsMax} $points",
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.End,
        )
    }
}

/** How much of the meal the score covers, in entries and in mass, and the drinks left out. */
@Composable
private fun Coverage(coverage: NutriCoverage) {
    Text(stringResource(R.string.nutriscore_coverage_title), style = MaterialTheme.typography.labelLarge)
    SmallNote(
        "${coverage.entriesScored}/${coverage.entriesTotal} " +
            pluralStringResource(R.plurals.nutriscore_coverage_entries, coverage.entriesScored),
    )
    SmallNote(
        "${stringResource(R.string.nutriscore_coverage_mass)} : " +
            LifeTrackFormat.percent(coverage.massRatio.toFloat()),
    )
    if (coverage.excludedBeverages > 0) {
        SmallNote(
            "${coverage.excludedBeverages} " +
                pluralStringResource(R.plurals.nutriscore_beverages_excluded, coverage.excludedBeverages),
        )
    }
}

@Composable
private fun SmallNote(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

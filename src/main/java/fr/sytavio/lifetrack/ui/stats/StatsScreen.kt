/*
 * Builds the statistics screen from a ready-made StatsUiState and sends user choices back through
 * the StatsActions callbacks, so the screen holds no data state of its own. A period selector, the
 * weigh-in button and an optional staleness notice always show first. After them comes either one
 * full-width placeholder (loading, login, error or empty) or six stacked sections. Each chart
 * section turns its series into points placed by day index over state.range, computes an axis
 * range, and hands ChartCard a legend, table rows for the showData view, an empty text and a chart
 * lambda or null. Chart animations are keyed on each section's data paired with the period, and
 * one date formatter read from a string resource labels rows and axis ends.
 */
package fr.sytavio.lifetrack.ui.stats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.components.DeltaTone
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.StatCard
import fr.sytavio.lifetrack.ui.components.StatDelta
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.components.TrendDirection
import fr.sytavio.lifetrack.ui.health.SleepBarChart
import fr.sytavio.lifetrack.ui.health.HealthPoint
import fr.sytavio.lifetrack.ui.health.RestingHeartRateChart
import fr.sytavio.lifetrack.ui.health.frenchDuration
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.macroColors
import fr.sytavio.lifetrack.ui.theme.semanticColors
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.abs

/**
 * Stateless entry point: everything it draws comes from state and every interaction goes out
 * through actions. animateCharts is passed down to each chart section's rememberChartProgress
 * call.
 */
@Composable
fun StatsScreen(
    state: StatsUiState,
    actions: StatsActions,
    modifier: Modifier = Modifier,
    animateCharts: Boolean = true,
) {
    // verticalScroll comes before the two padding modifiers, so both paddings apply to the
    // scrolled content. The extra bottom space therefore shows at the end of the list rather than
    // as a fixed border.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
        horizontalAlignment = Alignment.Start,
    ) {
        // 1) Sélecteur de période et bascule vers les données en tableau.
        PeriodSelector(
            period = state.period,
            showData = state.showData,
            onSelect = actions.onSelectPeriod,
            onToggleData = actions.onToggleData,
        )

        // 2) Accès à la saisie des pesées.
        OutlinedButton(onClick = actions.onOpenWeighIns, modifier = Modifier.fillMaxWidth()) {
            // The weigh-in entry stays reachable in every branch below, including loading, error
            // and login states.
            Text(stringResource(R.string.stats_weight_open_weigh_ins))
        }

        // Shown above whichever branch follows, so a notice about old data can sit above sections
        // that still display that data.
        if (state.staleLabel != null) {
            Text(
                state.staleLabel,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        when {
            // The branches are tested in order, and each placeholder needs isEmpty. With
            // loading=true and isEmpty=false, the else branch runs and the existing sections stay
            // visible during a refresh. Loading wins over auth and error when both are set on an
            // empty state.
            state.loading && state.isEmpty -> {
                LoadingState(modifier = Modifier.fillMaxWidth())
            }
            state.authRequired && state.isEmpty -> {
                // Sans connexion : un lien vers les réglages plutôt qu'un
                // nouvel essai.
                EmptyState(
                    title = stringResource(R.string.stats_login_title),
                    body = stringResource(R.string.stats_login_body),
                    modifier = Modifier.fillMaxWidth(),
                    action = {
                        FilledTonalButton(onClick = actions.onOpenSettings) {
                            // This button calls onOpenSettings, not onRetry, which only the error
                            // branch below wires up.
                            Text(stringResource(R.string.stats_login_action))
                        }
                    },
                )
            }
            // An error replaces the screen only when there is nothing to show. With data present,
            // the error is not displayed here and the sections render instead.
            state.error != null && state.isEmpty -> {
                ErrorState(
                    message = state.error,
                    onRetry = actions.onRetry,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Reached when no placeholder flag matched but isEmpty is still true. This branch
            // offers no action button.
            state.isEmpty -> {
                EmptyState(
                    title = stringResource(R.string.stats_empty_title),
                    body = stringResource(R.string.stats_empty_body),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            else -> {
                // Sections always appear in this fixed order. Each one decides its own empty case
                // by passing a null chart together with its emptyText to ChartCard.
                WeightSection(state, animateCharts)
                KcalSection(state, animateCharts)
                MacroSection(state, animateCharts)
                SleepSection(state, animateCharts)
                RestingHeartRateSection(state, animateCharts)
                // The KPI grid takes no animateCharts flag, since it draws no chart.
                KpiSection(state)
            }
        }
    }
}

// ========== Période ==========

@Composable
private fun PeriodSelector(
    period: StatsPeriod,
    showData: Boolean,
    onSelect: (StatsPeriod) -> Unit,
    onToggleData: () -> Unit,
) {
    // FlowRow : les libellés passent à la ligne plutôt que de se tronquer.
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = LifeTrackSpacing.small),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        // One chip per StatsPeriod entry, in declaration order. A chip is selected when it equals
        // the current period, and tapping one only reports it through onSelect; the selection
        // itself comes back through state.
        for (p in StatsPeriod.entries) {
            FilterChip(
                selected = p == period,
                onClick = { onSelect(p) },
                label = { Text(stringResource(p.labelRes)) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                    selectedLabelColor = MaterialTheme.colorScheme.onSecondaryContainer,
                ),
            )
        }
        // Alternative non graphique à chaque graphique : le basculement vaut
        // pour toutes les sections.
        TextButton(onClick = onToggleData) {
            // The label reflects the current showData value, and tapping only calls onToggleData.
            // The flip is seen once state.showData changes.
            Text(
                stringResource(
                    if (showData) R.string.stats_hide_data else R.string.stats_show_data,
                ),
            )
        }
    }
}

// ========== Poids ==========

@Composable
private fun WeightSection(state: StatsUiState, animateCharts: Boolean) {
    // Every series here is placed against the same range, so the three point lists share one day
    // index scale with dayCount(range).
    val range = state.range
    val weight = state.weight
    val unit = stringResource(R.string.unit_kg)
    val xFormatter = rememberDateFormatter()
    // Each point list is rebuilt only when weight or range changes. A missing weight or missing
    // series gives an empty list, never null.
    val rawPoints = remember(weight, range) { weight?.raw?.let { plotPoints(it, range) }.orEmpty() }
    val trendPoints = remember(weight, range) { plotPoints(state.weightLine, range) }
    val goalPoints = remember(weight, range) { weight?.plan?.let { plotPoints(it, range) }.orEmpty() }
    // ValueRange.around can give null, and a null value hides the chart further down. It is
    // recomputed whenever any of the three point lists changes.
    val valueRange = remember(rawPoints, trendPoints, goalPoints) {
        // L'objectif compte dans l'axe : la courbe cible doit rester dans le
        // cadre.
        ValueRange.around(
            values = (trendPoints + rawPoints + goalPoints).map { it.value },
        )
    }
    // The key is the pair of weight and period, so a new dataset or a new period both count as a
    // new key for the progress value.
    val progress = rememberChartProgress(weight to state.period, animateCharts)
    ChartCard(
        title = stringResource(R.string.stats_weight_title),
        // Le sous-titre porte la variation de poids ; celle de la tendance
        // suit dans le pied de carte.
        subtitle = state.takeIf { state.hasWeight }?.weightChangeKg?.let { delta ->
            when {
                // A change judged not meaningful gives the "stable" text whatever its sign. A
                // meaningful delta of -1.4 gives the "lost" text with formatKg(1.4); 0 or above
                // gives "gained". The whole subtitle is null when hasWeight is false or
                // weightChangeKg is null.
                !state.weightChangeIsMeaningful ->
                    stringResource(R.string.stats_weight_stable, stringResource(state.period.longLabelRes))
                delta < 0 -> stringResource(
                    R.string.stats_weight_lost,
                    formatKg(abs(delta)),
                    stringResource(state.period.longLabelRes),
                )
                else -> stringResource(
                    R.string.stats_weight_gained,
                    formatKg(abs(delta)),
                    stringResource(state.period.longLabelRes),
                )
            }
        },
        legend = {
            ChartLegend(
                buildList {
                    // The trend entry is always listed first, even when only raw points exist.
                    add(
                        LegendEntry(
                            label = stringResource(R.string.stats_weight_legend_trend),
                            color = MaterialTheme.colorScheme.primary,
                        ),
                    )
                    // Les points n'existent que s'il y a des pesées : la
                    // légende n'annonce que ce qui est peint.
                    if (rawPoints.isNotEmpty()) {
                        // Same primary color as the trend at 45 % alpha, so the legend swatch
                        // matches the lighter raw dots.
                        add(
                            LegendEntry(
                                label = stringResource(R.string.stats_weight_legend_raw),
                                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.45f),
                            ),
                        )
                    }
                    // A single goal point does not get a legend entry; at least two are needed
                    // before the dashed goal is announced.
                    if (goalPoints.size >= 2) {
                        add(
                            LegendEntry(
                                label = stringResource(R.string.stats_weight_legend_goal),
                                color = MaterialTheme.colorScheme.tertiary,
                                dashed = true,
                            ),
                        )
                    }
                },
            )
        },
        showData = state.showData,
        rows = (rawPoints.ifEmpty { trendPoints }).map { point ->
            ChartDataRow(xFormatter.format(point.date), "${formatKg(point.value)} $unit")
        },
        emptyText = stringResource(R.string.stats_weight_empty),
        chart = if (state.hasWeight && valueRange != null) {
            {
                // Drawn only when hasWeight is true and an axis range exists. The spoken min and
                // max are the axis bounds, which include goal values, not just the weigh-ins. The
                // table rows passed above use raw points when there are any, otherwise the trend
                // points.
                WeightChart(
                    rawPoints = rawPoints,
                    trendPoints = trendPoints,
                    goalPoints = goalPoints,
                    dayCount = dayCount(range),
                    valueRange = valueRange,
                    description = stringResource(
                        R.string.stats_weight_chart_description,
                        stringResource(state.period.longLabelRes),
                        formatKg(valueRange.min),
                        formatKg(valueRange.max),
                    ),
                    progress = progress,
                )
            }
        } else {
            // A null chart leaves ChartCard to show emptyText.
            null
        },
        footer = {
            state.targetWeightKg?.let {
                // Only shown when a target weight is set.
                Text(
                    stringResource(R.string.stats_weight_target, formatKg(it)),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Une ligne par indication, sous la cible.
            state.weightChangeLabel?.let {
                // Each optional label gets its own line, and an absent label takes no space.
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            state.trendChangeLabel?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (state.weighInCount > 0) {
                // A ready-made weighInCountLabel from state wins. Otherwise the resource is filled
                // with weigh-ins, weighed days and total days, e.g. 9, 7 and 30 for a 30-day
                // range. Nothing is shown while the count is 0.
                Text(
                    state.weighInCountLabel ?: stringResource(
                        R.string.stats_weight_count,
                        state.weighInCount,
                        state.weighedDayCount,
                        dayCount(range),
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            AxisFooter(range.from, range.to, xFormatter)
        },
    )
}

// ========== Calories ==========

@Composable
private fun KcalSection(state: StatsUiState, animateCharts: Boolean) {
    // Intake bars and budget marks use the same range and day count, so they line up by index.
    val range = state.range
    val nutrition = state.nutrition
    val xFormatter = rememberDateFormatter()
    val kcalPoints = remember(nutrition, range) { nutrition?.kcal?.let { plotPoints(it, range) }.orEmpty() }
    val budgetPoints = remember(nutrition, range) { nutrition?.budgetKcal?.let { plotPoints(it, range) }.orEmpty() }
    // Les budgets comptent dans l'axe : un budget au-dessus de toutes les
    // barres doit rester lisible, pas couché sur le bord du cadre.
    val kcalRange = remember(kcalPoints, budgetPoints) {
        // Intake and budget values are pooled before building the axis. ValueRange.fromZero may
        // give null, which hides the chart.
        ValueRange.fromZero((kcalPoints + budgetPoints).map { it.value })
    }
    // When avgKcal is null the description is filled with formatKcal(0.0), not with the "unknown"
    // text used elsewhere.
    val chartLabel = stringResource(
        R.string.stats_kcal_chart_description,
        stringResource(state.period.longLabelRes),
        formatKcal(state.avgKcal ?: 0.0),
    )
    // Read once here so the rows lambda below does not call stringResource per row.
    val kcalUnit = stringResource(R.string.unit_kcal)
    // Keyed on the nutrition data paired with the period, like the other sections.
    val progress = rememberChartProgress(nutrition to state.period, animateCharts)
    // The legend always lists both intake and budget, even when budgetPoints is empty. Table rows
    // list intake values only.
    ChartCard(
        title = stringResource(R.string.stats_kcal_title),
        // Assiduité du suivi, tirée des KPI de nutrition.
        subtitle = nutrition?.kpis?.let {
            // Tracked days over total days of the period, e.g. 18 and 30; with no KPIs the
            // subtitle is null.
            stringResource(R.string.stats_kcal_tracked, it.trackedDays, it.days)
        },
        legend = {
            ChartLegend(
                listOf(
                    LegendEntry(
                        stringResource(R.string.stats_kcal_legend_intake),
                        MaterialTheme.macroColors.kcal,
                    ),
                    LegendEntry(
                        stringResource(R.string.stats_kcal_legend_budget),
                        MaterialTheme.semanticColors.serious,
                        dashed = true,
                    ),
                ),
            )
        },
        showData = state.showData,
        rows = kcalPoints.map { point ->
            ChartDataRow(xFormatter.format(point.date), "${formatKcal(point.value)} $kcalUnit")
        },
        emptyText = stringResource(R.string.stats_kcal_empty),
        chart = if (state.hasKcal && kcalRange != null) {
            {
                // Drawn only when hasKcal is true and an axis range exists. Budget points are
                // passed apart from the bars, with their own color and a separate gap color.
                KcalBarChart(
                    points = kcalPoints,
                    budgetPoints = budgetPoints,
                    dayCount = dayCount(range),
                    valueRange = kcalRange,
                    barColor = MaterialTheme.macroColors.kcal,
                    budgetColor = MaterialTheme.semanticColors.serious,
                    budgetGapColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    description = chartLabel,
                    progress = progress,
                )
            }
        } else {
            // A null chart leaves ChartCard to show emptyText.
            null
        },
        footer = {
            // Jours dans le budget, seulement si des budgets existent.
            val kpis = nutrition?.kpis
            if (kpis != null && kpis.daysWithBudget > 0) {
                // The daysWithBudget > 0 check keeps out an "x of 0" line when no day had a
                // budget.
                Text(
                    stringResource(R.string.stats_kcal_in_budget, kpis.daysInBudget, kpis.daysWithBudget),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            AxisFooter(range.from, range.to, xFormatter)
        },
    )
}

// ========== Macros et calories ==========

@Composable
private fun MacroSection(state: StatsUiState, animateCharts: Boolean) {
    // This section works from shares alone and checks no has-data flag, unlike weight and kcal.
    val shares = state.macroShares
    val macroColors = MaterialTheme.macroColors
    // sliceColors, perDayValues and the loops below are all parallel to shares by index. Their
    // order must stay the same for each color and figure to match its macro.
    val sliceColors = shares.map { macroColors.of(it.macro) }
    // Changer de période relance l'animation du donut.
    val progress = rememberChartProgress(shares to state.period, animateCharts)
    // A share with fraction 0.3 and gramsPerDay 120 combines LifeTrackFormat.percent(0.3) and
    // LifeTrackFormat.grams(120.0) in the legend-value resource. Without grams, only the percent
    // text is kept.
    val perDayValues = shares.map { share ->
        val percent = LifeTrackFormat.percent(share.fraction)
        share.gramsPerDay?.let { grams ->
            stringResource(R.string.stats_macros_legend_value, percent, LifeTrackFormat.grams(grams))
        } ?: percent
    }
    // One phrase per macro, joined with ", ", becomes the spoken description of the donut.
    val summary = shares.mapIndexed { index, share ->
        stringResource(R.string.stats_macros_share, stringResource(share.macro.labelRes), perDayValues[index])
    }.joinToString(", ")
    // Built outside the chart lambda so MacroDonut gets finished text.
    val chartLabel = stringResource(R.string.stats_macros_chart_description, summary)
    // The subtitle is the period's long label alone, with no figure.
    ChartCard(
        title = stringResource(R.string.stats_macros_title),
        subtitle = stringResource(state.period.longLabelRes),
        // Légende chiffrée : chaque macro avec sa part et son grammage par jour.
        legend = {
            Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                // withIndex ties each row to the matching color and per-day value.
                for ((index, share) in shares.withIndex()) {
                    // SpaceBetween keeps the value at the right edge while the weighted legend
                    // takes the rest of the row.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The legend gets weight(1f) so a long macro name shrinks the label, not
                        // the figure.
                        ChartLegend(
                            legend = listOf(
                                LegendEntry(
                                    label = stringResource(share.macro.labelRes),
                                    color = sliceColors[index],
                                ),
                            ),
                            modifier = Modifier.weight(1f),
                        )
                        // The figure takes the slice color, matching the donut.
                        Text(
                            perDayValues[index],
                            style = LifeTrackFigures.small,
                            color = sliceColors[index],
                        )
                    }
                }
            }
        },
        showData = state.showData,
        rows = shares.mapIndexed { index, share ->
            ChartDataRow(stringResource(share.macro.labelRes), perDayValues[index])
        },
        emptyText = stringResource(R.string.stats_macros_empty),
        chart = if (shares.isNotEmpty()) {
            {
                // Centers the donut horizontally within the card.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The trailing lambda is the center content handed to MacroDonut.
                    MacroDonut(
                        shares = shares,
                        sliceColors = sliceColors,
                        description = chartLabel,
                        progress = progress,
                    ) {
                        // Au centre du donut : la moyenne de calories par jour.
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // Falls back to the "unknown" text when avgKcal is null.
                            Text(
                                state.avgKcal?.let(::formatKcal) ?: stringResource(R.string.stats_kpi_unknown),
                                style = LifeTrackFigures.large,
                                textAlign = TextAlign.Center,
                            )
                            // Unit label under the center figure.
                            Text(
                                stringResource(R.string.unit_kcal_per_day),
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        } else {
            // No shares means no donut, and ChartCard gets emptyText.
            null
        },
    )
}

// ========== Sommeil ==========

@Composable
private fun SleepSection(state: StatsUiState, animateCharts: Boolean) {
    // Uses the same day-count scale as the other charts, so bars line up with the range.
    val range = state.range
    val sleepDays = state.sleepDays
    // Computed once and shared by the chart and its indexing.
    val dayCount = dayCount(range)
    // Index de jour dans la plage ; les nuits antérieures à son début sont
    // écartées.
    val points = remember(sleepDays, range) {
        // The index is the day count from range.from. With range.from on 1 March, a night dated 4
        // March gets index 3 and 28 February gets -1, which the filter drops. Days missing a date
        // or a duration are skipped.
        sleepDays.mapNotNull { day ->
            val date = day.date
            val minutes = day.sleepMinutes
            if (date != null && minutes != null) {
                HealthPoint(ChronoUnit.DAYS.between(range.from, date).toInt(), minutes.toFloat())
            } else {
                null
            }
        }.filter { it.index >= 0 }
    }
    // Keyed on the sleep days paired with the period.
    val progress = rememberChartProgress(sleepDays to state.period, animateCharts)
    val xFormatter = rememberDateFormatter()
    // Formatted once, then used by both the subtitle and the chart description.
    val average = frenchDuration(state.averageSleepMinutes)
    // 12 % de marge au-dessus de la plus longue nuit.
    val maxValue = remember(points) { (points.maxOfOrNull { it.value } ?: 1f) * 1.12f }
    // Table rows keep every dated day, even one without a duration, while the chart needs both
    // values.
    ChartCard(
        title = stringResource(R.string.stats_sleep_title),
        subtitle = if (state.hasSleep) {
            // hasSleep picks between the average text and a generic subtitle.
            stringResource(R.string.stats_sleep_average, average)
        } else {
            // Generic subtitle when state reports no sleep data.
            stringResource(R.string.stats_sleep_subtitle)
        },
        footer = if (points.isEmpty()) {
            // The local-data note appears only when there is something drawn.
            null
        } else {
            {
                // Footer note shown under the sleep chart.
                Text(
                    stringResource(R.string.stats_health_local_note),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        showData = state.showData,
        rows = sleepDays.mapNotNull { day ->
            day.date?.let { date ->
                ChartDataRow(xFormatter.format(date), frenchDuration(day.sleepMinutes))
            }
        },
        emptyText = stringResource(R.string.stats_sleep_empty),
        chart = if (points.isEmpty()) {
            // No usable points means no chart and the empty text.
            null
        } else {
            {
                // The description gives the number of plotted nights and the formatted average.
                SleepBarChart(
                    bars = points,
                    dayCount = dayCount,
                    maxMinutes = maxValue,
                    contentDescription = stringResource(R.string.stats_sleep_chart_description, points.size, average),
                    progress = progress,
                )
            }
        },
    )
}

// ========== Fréquence cardiaque au repos ==========

@Composable
private fun RestingHeartRateSection(state: StatsUiState, animateCharts: Boolean) {
    // Uses the same range and day scale as the sleep chart.
    val range = state.range
    val restingDays = state.restingHeartRateDays
    // Computed once and shared by the chart and its indexing.
    val dayCount = dayCount(range)
    // Same day indexing as sleep: the index is the days since range.from, and days before it are
    // dropped.
    val points = remember(restingDays, range) {
        restingDays.mapNotNull { day ->
            val date = day.date
            // Days without a resting heart rate are left out of the plotted points.
            val heartRate = day.heartRateResting
            if (date != null && heartRate != null) {
                // Index from range.from; the value becomes a Float for the chart.
                HealthPoint(ChronoUnit.DAYS.between(range.from, date).toInt(), heartRate.toFloat())
            } else {
                // Dropped when either date or heart rate is missing.
                null
            }
        }.filter { it.index >= 0 }
    }
    // Index des jours dont la valeur n'a pas été mesurée.
    val estimatedIndices = remember(restingDays, range) {
        // Any dated day whose heartRateRestingMeasured is false is marked, whether or not it has a
        // value. Using a set lets the chart look up indexes directly.
        restingDays.filter { !it.heartRateRestingMeasured }
            .mapNotNullTo(mutableSetOf()) { day ->
                day.date?.let { ChronoUnit.DAYS.between(range.from, it).toInt() }
            }
    }
    // Keyed on the resting days paired with the period.
    val progress = rememberChartProgress(restingDays to state.period, animateCharts)
    // Shared with the table rows below.
    val xFormatter = rememberDateFormatter()
    // Unit appended to each table row.
    val bpm = stringResource(R.string.health_unit_bpm)
    // Defaults of 0 and 1 are used only when there are no points, in which case the chart is not
    // drawn.
    val minValue = points.minOfOrNull { it.value } ?: 0f
    val maxValue = points.maxOfOrNull { it.value } ?: 1f
    // Marge verticale : 12 % de l'amplitude, au moins 1 bpm.
    val padding = ((maxValue - minValue) * 0.12f).coerceAtLeast(1f)
    // With values from 52 to 64, the padding is 12 × 0.12 = 1.44 and the axis runs from 50.56 to
    // 65.44. A flat series at 58 gets the 1 bpm floor and runs from 57 to 59.
    ChartCard(
        title = stringResource(R.string.stats_resting_hr_title),
        subtitle = state.averageRestingHeartRate?.let {
            // A null average falls back to a generic subtitle.
            stringResource(R.string.stats_resting_hr_average, LifeTrackFormat.integer(it))
        } ?: stringResource(R.string.stats_resting_hr_subtitle),
        legend = if (estimatedIndices.isEmpty()) {
            null
        } else {
            {
                ChartLegend(
                    listOf(
                        LegendEntry(
                            label = stringResource(R.string.health_heart_resting_estimated),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        ),
                    ),
                )
            }
        },
        showData = state.showData,
        rows = restingDays.mapNotNull { day ->
            val date = day.date
            // Rows need both a date and a value; estimated values are listed like measured ones.
            val heartRate = day.heartRateResting
            if (date != null && heartRate != null) {
                // Heart-rate value formatted as an integer with the unit.
                ChartDataRow(xFormatter.format(date), "${LifeTrackFormat.integer(heartRate)} $bpm")
            } else {
                null
            }
        },
        emptyText = stringResource(R.string.stats_resting_hr_empty),
        chart = if (points.isEmpty()) {
            // No usable points means no chart.
            null
        } else {
            {
                // The axis gets the padded bounds, while the description speaks the unpadded min
                // and max. estimatedIndexes uses the same day indexing as points.
                RestingHeartRateChart(
                    points = points,
                    dayCount = dayCount,
                    minValue = minValue - padding,
                    maxValue = maxValue + padding,
                    contentDescription = stringResource(
                        R.string.stats_resting_hr_chart_description,
                        points.size,
                        LifeTrackFormat.integer(minValue.toDouble()),
                        LifeTrackFormat.integer(maxValue.toDouble()),
                    ),
                    progress = progress,
                    estimatedIndexes = estimatedIndices,
                )
            }
        },
    )
}

// ========== KPI secondaires ==========

@Composable
private fun KpiSection(state: StatsUiState) {
    // The short period label here, unlike the long label used by the chart subtitles.
    val periodLabel = stringResource(state.period.labelRes)
    // Shared fallback for every KPI that is null.
    val unknown = stringResource(R.string.stats_kpi_unknown)
    Column(
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
        horizontalAlignment = Alignment.Start,
    ) {
        // Grille 2 × 2 d'indicateurs.
        Row(
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
            verticalAlignment = Alignment.Top,
        ) {
            // Two rows of two cards, each card weighted 1f so both halves of a row have equal
            // width.
            StatCard(
                label = stringResource(R.string.stats_kpi_avg_kcal),
                value = state.avgKcal?.let(::formatKcal) ?: unknown,
                unit = stringResource(R.string.unit_kcal),
                // Même couleur que les calories des graphiques.
                accent = MaterialTheme.macroColors.kcal,
                modifier = Modifier.weight(1f),
            )
            // Average step count, or the shared fallback when null.
            StatCard(
                label = stringResource(R.string.stats_kpi_avg_steps),
                value = state.avgSteps?.let(LifeTrackFormat::integer) ?: unknown,
                unit = stringResource(R.string.unit_steps),
                modifier = Modifier.weight(1f),
            )
        }
        // Second row of the grid, laid out like the first.
        Row(
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
            verticalAlignment = Alignment.Top,
        ) {
            // The sessions card always carries a flat, neutral note naming the period.
            StatCard(
                label = stringResource(R.string.stats_kpi_sessions),
                value = state.sessions?.let(LifeTrackFormat::integer) ?: unknown,
                delta = StatDelta(
                    text = stringResource(R.string.stats_kpi_over_period, periodLabel),
                    direction = TrendDirection.FLAT,
                    tone = DeltaTone.NEUTRAL,
                ),
                modifier = Modifier.weight(1f),
            )
            // A meaningful delta of -0.8 shows DOWN with a POSITIVE tone and the text from
            // signedKg(-0.8). Any other meaningful delta, including 0, shows UP with a NEGATIVE
            // tone. When the change is not meaningful or is null, no delta is shown.
            StatCard(
                label = stringResource(R.string.stats_kpi_weight),
                value = state.currentWeightKg?.let(::formatKg) ?: unknown,
                unit = stringResource(R.string.unit_kg),
                delta = state.weightChangeKg
                    // Variation affichée seulement si elle est significative ;
                    // une baisse compte comme un progrès.
                    .takeIf { state.weightChangeIsMeaningful }
                    ?.let { delta ->
                        StatDelta(
                            text = stringResource(R.string.stats_kpi_delta_kg, signedKg(delta), periodLabel),
                            direction = if (delta < 0) TrendDirection.DOWN else TrendDirection.UP,
                            tone = if (delta < 0) DeltaTone.POSITIVE else DeltaTone.NEGATIVE,
                        )
                    },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

// ========== Pied de graphique ==========

/**
 * Début et fin de la plage, sous l'axe X.
 */
@Composable
private fun AxisFooter(from: LocalDate, to: LocalDate, formatter: DateTimeFormatter) {
    // SpaceBetween pushes the start date to the left edge and the end date to the right.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The range's first day, at the left.
        Text(
            text = formatter.format(from),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The range's last day, at the right.
        Text(
            text = formatter.format(to),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// ========== Formatage ==========

@Composable
private fun rememberDateFormatter(): DateTimeFormatter {
    // The pattern comes from resources but the locale is fixed to France. The formatter is
    // remembered per pattern, so recompositions reuse one instance.
    val pattern = stringResource(R.string.stats_date_pattern)
    return remember(pattern) { DateTimeFormatter.ofPattern(pattern, Locale.FRANCE) }
}

/** Variation en kg avec son signe ; le signe moins typographique pour une baisse. */
fun signedKg(value: Double): String {
    // The sign is decided here and the magnitude formatted apart. -0.8 becomes the Unicode minus
    // followed by formatKg(0.8); 0.0 gets "+".
    val formatted = formatKg(abs(value))
    // Prefixes the sign chosen from value to the formatted magnitude.
    return (if (value < 0) "\u2212" else "+") + formatted
}

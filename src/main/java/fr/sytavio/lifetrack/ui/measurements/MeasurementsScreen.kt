/*
 * Renders the body-measurements tab from a MeasurementsUiState snapshot and sends user actions
 * back through MeasurementsActions callbacks. The only state held here is the time text being
 * typed in the sheet. MeasurementsScreen chooses between loading, error and content. The content
 * is a lazy list: entry card, period selector, latest series, an optional per-site chart, then
 * history rows. The edit sheet and the delete confirmation are drawn over the list whenever form
 * or pendingDeletion is set. Shared helpers turn sites into label resources, deltas into signed
 * centimetre text and dates into French day strings, used by the cards, rows and dialog alike.
 */
package fr.sytavio.lifetrack.ui.measurements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.measurements.BodyMeasurement
import fr.sytavio.lifetrack.data.measurements.MeasurementSite
import fr.sytavio.lifetrack.ui.activity.formatTime
import fr.sytavio.lifetrack.ui.activity.parseTime
import fr.sytavio.lifetrack.ui.common.ConfirmDialog
import fr.sytavio.lifetrack.ui.common.DateField
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.health.HealthPeriodSelector
import fr.sytavio.lifetrack.ui.health.rememberFrenchDate
import fr.sytavio.lifetrack.ui.stats.ChartCard
import fr.sytavio.lifetrack.ui.stats.ChartDataRow
import fr.sytavio.lifetrack.ui.stats.ValueRange
import fr.sytavio.lifetrack.ui.stats.WeightChart
import fr.sytavio.lifetrack.ui.stats.dayCount
import fr.sytavio.lifetrack.ui.stats.plotPoints
import fr.sytavio.lifetrack.ui.stats.rememberChartProgress
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

/*
 * Onglet « Mensurations » : saisie d'une série, dernière série, graphe par site et historique.
 *
 * Sans état : les actions passent par [MeasurementsActions].
 */

private val DayFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.FRANCE)

/**
 * Same French locale as DayFormat but without the weekday name, so the "since" text on each delta
 * line stays short.
 */
private val ShortDayFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.FRANCE)

/** Nombre maximal de lignes du tableau de données du graphe. */
private const val DataRows = 14

/**
 * The zone turns stored instants into local days everywhere on this screen. animate is handed to
 * the chart progress, so callers can switch chart animation off.
 */
@Composable
fun MeasurementsScreen(
    state: MeasurementsUiState,
    actions: MeasurementsActions,
    modifier: Modifier = Modifier,
    zone: ZoneId = ZoneId.systemDefault(),
    animate: Boolean = true,
) {
    // Branch order matters: when both flags are set, loading wins over error.
    when {
        state.showsLoading -> LoadingState(modifier)
        // A null error message becomes an empty string rather than hiding the error state; retry
        // goes straight to actions.onRetry.
        state.showsError -> ErrorState(state.error.orEmpty(), modifier, onRetry = actions.onRetry)
        else -> {
            // Everything scrollable lives in one LazyColumn. Items are emitted in display order,
            // so reordering these calls reorders the screen.
            LazyColumn(
                modifier = modifier.fillMaxWidth(),
                contentPadding = PaddingValues(LifeTrackSpacing.gutter),
                verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
            ) {
                // The add button is disabled while a save is in flight, so a second series cannot
                // be started mid-save.
                item { TakeMeasurementsCard(state.saving, state.staleLabel, actions.onAdd) }
                // The current period is shown and a new choice goes to onPeriodSelected; the
                // second callback is an empty lambda here.
                item { HealthPeriodSelector(state.period, true, actions.onPeriodSelected, {}, false) }
                // The latest-series card exists only when state.latest is non-null, so an empty
                // history skips it entirely.
                state.latest?.let { latest -> item { LatestCard(state, latest, zone) } }
                // The chart appears when there is a choice of sites or a site is already selected.
                // For example, with a single measured site and chartSite null, the chart item is
                // left out.
                if (state.measuredSites.size > 1 || state.chartSite != null) {
                    item { SiteChart(state, actions, animate) }
                }
                item(content = ComposableSingletonsMeasurementsScreenKt.historyTitle)
                // The explanation is added alongside the history heading only when there is no row
                // to show below it.
                if (state.history.isEmpty()) {
                    item { Explanation(R.string.measurements_history_empty) }
                }
                // Rows are keyed by id so Compose keeps each row's identity when history changes.
                // LazyColumn rejects duplicate keys, so ids must be unique within history.
                items(state.history, key = { it.id }) { measurement ->
                    MeasurementRow(
                        measurement = measurement,
                        zone = zone,
                        onEdit = { actions.onEdit(measurement) },
                        onDelete = { actions.onAskDelete(measurement) },
                    )
                }
            }

            // The sheet sits outside the LazyColumn and overlays the list for as long as
            // state.form is non-null; closing it is up to the actions clearing the form.
            state.form?.let { form ->
                MeasurementSheet(
                    form = form,
                    error = state.formError,
                    saving = state.saving,
                    actions = actions,
                )
            }

            // The dialog names the day of the measurement about to be deleted, using the same zone
            // and long format as the history rows.
            state.pendingDeletion?.let { measurement ->
                ConfirmDialog(
                    title = stringResource(R.string.measurements_delete_title),
                    body =
                        stringResource(
                            R.string.measurements_delete_body,
                            formatDay(measurement.measuredAt.atZone(zone).toLocalDate()),
                        ),
                    confirmLabel = stringResource(R.string.measurements_delete_confirm),
                    dismissLabel = stringResource(R.string.measurements_cancel),
                    onConfirm = actions.onConfirmDelete,
                    onDismiss = actions.onCancelDelete,
                )
            }
        }
    }
}

/** Carte d'entrée : invite à saisir une nouvelle série de mesures. */
@Composable
private fun TakeMeasurementsCard(
    saving: Boolean,
    staleLabel: String?,
    onAdd: () -> Unit,
) {
    // The stale label, when present, sits between the help text and the button.
    SectionCard(R.string.measurements_take_title) {
        Explanation(R.string.measurements_take_help)

        staleLabel?.let { Explanation(it) }

        Button(
            onClick = onAdd,
            enabled = !saving,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(stringResource(R.string.measurements_take_action)) }
    }
}

/** La dernière série : chaque site avec son écart à la mesure précédente. */
@Composable
private fun LatestCard(
    state: MeasurementsUiState,
    measurement: BodyMeasurement,
    zone: ZoneId,
) {
    // changes() is recomputed only when the history reference changes; other updates to state
    // reuse the cached list.
    val changes = remember(state.history) { state.changes() }
    SectionCard(R.string.measurements_latest_title) {
        // The day of the series is computed in the screen's zone, so the same instant can fall on
        // a different day in another zone.
        val takenOn = formatDay(measurement.measuredAt.atZone(zone).toLocalDate())
        Text(
            takenOn,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // Each change gets one row: site label on the left taking the free width, value and
        // optional delta right-aligned.
        changes.forEach { change ->
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(change.site.labelRes()),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f),
                )
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        stringResource(
                            R.string.measurements_value_cm,
                            LifeTrackFormat.decimal(change.value, decimals = 1),
                        ),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // With no delta, only the value is shown. With a delta but no previousAt, the
                    // "since" argument is an empty string.
                    change.delta?.let { delta ->
                        // Date de la mesure précédente, vide si elle est inconnue.
                        val since = change.previousAt?.atZone(zone)?.toLocalDate()?.let { formatShortDay(it) }.orEmpty()
                        Text(
                            stringResource(R.string.measurements_delta_since, signedCm(delta), since),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }

        measurement.note?.let { note ->
            Text(note, style = MaterialTheme.typography.bodySmall)
        }

        // Placed last in the card; it draws nothing when no estimate is available.
        NavyEstimate(state)
    }
}

/** Dernière estimation « Navy » avec son explication ; rien n'est affiché si elle manque. */
@Composable
private fun NavyEstimate(state: MeasurementsUiState) {
    // The return makes the whole block disappear if trends, its navy part or the latest estimate
    // is null.
    val estimate = state.trends?.navy?.latest ?: return
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Text(
            stringResource(R.string.measurements_navy_value, LifeTrackFormat.decimal(estimate, decimals = 1)),
            style = MaterialTheme.typography.bodyMedium,
        )
        Explanation(R.string.measurements_navy_help)
    }
}

/** Graphe d'un seul site mesuré à la fois, choisi parmi des puces de filtre. */
@Composable
private fun SiteChart(
    state: MeasurementsUiState,
    actions: MeasurementsActions,
    animate: Boolean,
) {
    // The series and the range step together decide the plotted points; a null series gives an
    // empty point list.
    val series = state.chartSeries()
    val step = state.range
    val points = remember(series, step) { if (series != null) plotPoints(series, step) else emptyList() }
    // The scale is derived only from the plotted values and may be null, which also prevents
    // drawing the chart.
    val scale = remember(points) { ValueRange.around(points.map { it.value }) }
    // The site and period are paired and passed with animate to rememberChartProgress.
    val progress = rememberChartProgress(state.chartSite to state.period, animate)
    val dates = rememberFrenchDate()

    val site = state.chartSite?.let { stringResource(it.labelRes()) }
    val dataRows =
        remember(series) {
            // The table shows at most DataRows rows, taken from the newest end after dropping null
            // values. For example, 20 points with 3 nulls leave 17, of which the last 14 are kept.
            // The 0.0 fallback cannot be reached after the filter.
            series
                ?.points
                .orEmpty()
                .filter { it.value != null }
                .takeLast(DataRows)
                .map { point ->
                    ChartDataRow(
                        dates.format(point.date),
                        LifeTrackFormat.decimal(point.value ?: 0.0, decimals = 1) + " cm",
                    )
                }
        }

    ChartCard(
        title = stringResource(R.string.measurements_chart_title),
        subtitle = site,
        // Pas de graphe sans au moins deux points.
        chart =
            if (points.size >= 2 && scale != null) {
                {
                    // The weight chart is reused with the same points as both raw and trend series
                    // and no goal line; the accessibility description carries the site name and
                    // point count.
                    WeightChart(
                        rawPoints = points,
                        trendPoints = points,
                        goalPoints = emptyList(),
                        dayCount = dayCount(step),
                        valueRange = scale,
                        description = stringResource(R.string.measurements_chart_description, site.orEmpty(), points.size),
                        progress = progress,
                    )
                }
            } else {
                // With fewer than two points or no scale, ChartCard receives no chart and gets
                // emptyText alongside it.
                null
            },
        rows = dataRows,
        emptyText = stringResource(R.string.measurements_chart_empty),
        legend = {
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
                verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
            ) {
                // One chip per measured site; selecting a chip only reports the site through
                // onChartSiteSelected, and the highlight follows state.chartSite on the next
                // state.
                state.measuredSites.forEach { candidate ->
                    FilterChip(
                        selected = candidate == state.chartSite,
                        onClick = { actions.onChartSiteSelected(candidate) },
                        label = { Text(stringResource(candidate.labelRes())) },
                    )
                }
            }
        },
    )
}

/**
 * The when is exhaustive over MeasurementSite, so adding a site fails to compile until a label
 * resource is mapped here.
 */
fun MeasurementSite.labelRes(): Int =
    when (this) {
        MeasurementSite.NECK -> R.string.measurements_site_neck
        MeasurementSite.CHEST -> R.string.measurements_site_chest
        MeasurementSite.WAIST -> R.string.measurements_site_waist
        MeasurementSite.HIPS -> R.string.measurements_site_hips
        MeasurementSite.BICEPS_LEFT -> R.string.measurements_site_biceps_left
        MeasurementSite.BICEPS_RIGHT -> R.string.measurements_site_biceps_right
        MeasurementSite.THIGH_LEFT -> R.string.measurements_site_thigh_left
        MeasurementSite.THIGH_RIGHT -> R.string.measurements_site_thigh_right
        MeasurementSite.CALF_LEFT -> R.string.measurements_site_calf_left
        MeasurementSite.CALF_RIGHT -> R.string.measurements_site_calf_right
    }

/** Écart signé en centimètres, avec un vrai signe moins typographique. */
fun signedCm(value: Double): String {
    // The magnitude is formatted from the absolute value so the sign can be chosen separately
    // below.
    val magnitude = LifeTrackFormat.decimal(abs(value), decimals = 1)
    // Only strictly negative values get U+2212. Zero and negative zero both fail the test, so -0.0
    // shows as "+0" followed by the formatted decimals.
    return if (value < 0) "\u2212$magnitude" else "+$magnitude"
}

/**
 * Long French form with the weekday, used for the latest card, history rows and delete dialog.
 */
fun formatDay(date: LocalDate): String = date.format(DayFormat)

fun formatShortDay(date: LocalDate): String = date.format(ShortDayFormat)

@Composable
internal fun MeasurementRow(
    measurement: BodyMeasurement,
    zone: ZoneId,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // One card per stored series: text column on the left, edit and delete icons on the right.
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(LifeTrackSpacing.insideCard), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    formatDay(measurement.measuredAt.atZone(zone).toLocalDate()),
                    style = MaterialTheme.typography.titleSmall,
                )
                measurement.sites.forEach { site ->
                    val label = stringResource(site.labelRes())
                    // getValue throws if a site listed in sites has no entry in values, so every
                    // listed site must have a value.
                    val value = LifeTrackFormat.decimal(measurement.values.getValue(site), decimals = 1)
                    Text(
                        stringResource(R.string.measurements_history_line, label, value),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                measurement.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
            IconButton(onClick = onEdit) { Icon(Icons.Outlined.Edit, contentDescription = null) }
            IconButton(onClick = onDelete) { Icon(Icons.Outlined.Delete, contentDescription = null) }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MeasurementSheet(
    form: MeasurementForm,
    error: String?,
    saving: Boolean,
    actions: MeasurementsActions,
) {
    // Swiping or tapping outside the sheet goes to the same onDismissForm as the Cancel button.
    ModalBottomSheet(onDismissRequest = actions.onDismissForm) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(LifeTrackSpacing.gutter),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        ) {
            // The title depends on whether the form edits an existing series or creates a new one.
            Text(
                stringResource(
                    if (form.isEdit) R.string.measurements_sheet_edit else R.string.measurements_sheet_new,
                ),
                style = MaterialTheme.typography.titleLarge,
            )
            Explanation(R.string.measurements_sheet_help)

            Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                DateField(
                    label = stringResource(R.string.measurements_field_date),
                    date = form.date,
                    onDateChange = actions.onDateChange,
                    modifier = Modifier.weight(1f),
                )
                // The field keeps the text as typed; only a time parseTime accepts reaches the
                // form, so a half-typed time ("10:3") is never rewritten under the cursor.
                var timeText by remember { mutableStateOf(formatTime(form.time)) }
                // Text that fails parseTime stays in the field but leaves form.time unchanged.
                // Because remember has no key, the text is set from form.time only when the field
                // first appears.
                OutlinedTextField(
                    value = timeText,
                    onValueChange = { typed ->
                        timeText = typed
                        parseTime(typed)?.let(actions.onTimeChange)
                    },
                    modifier = Modifier.weight(1f),
                    label = { Text(stringResource(R.string.measurements_field_time)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
            }

            // A field is shown for every MeasurementSite entry, not just the measured ones. Each
            // edit sends the raw text to onSiteChange, and the form decides whether it is
            // readable.
            MeasurementSite.entries.forEach { site ->
                OutlinedTextField(
                    value = form.text(site),
                    onValueChange = { actions.onSiteChange(site, it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.measurements_field_cm, stringResource(site.labelRes()))) },
                    // Message d'aide seulement quand la valeur saisie est illisible.
                    supportingText = if (form.isUnreadable(site)) { { Text(stringResource(R.string.measurements_field_unreadable)) } } else { null },
                    isError = form.isUnreadable(site),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
            }

            OutlinedTextField(
                value = form.note,
                onValueChange = actions.onNoteChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.measurements_field_note)) },
            )

            // The form-level error appears just above the buttons, separate from the per-field
            // unreadable flags.
            error?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }

            Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                OutlinedButton(onClick = actions.onDismissForm, modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.measurements_cancel))
                }
                // Saving needs a savable form and no save in flight, which blocks a double tap
                // from submitting twice.
                Button(
                    onClick = actions.onSave,
                    enabled = form.isSavable && !saving,
                    modifier = Modifier.weight(1f),
                ) {
                    Text(stringResource(R.string.measurements_save))
                }
            }

            // The trailing spacer leaves room below the buttons at the bottom of the scrolled
            // sheet.
            Spacer(Modifier.height(LifeTrackSpacing.extraLarge))
        }
    }
}

/*
 * Draws the weight-tracking screen entirely from a WeightUiState and sends every user event back
 * through WeightActions callbacks, so only TimeField holds local state. WeightScreen picks one of
 * three branches in a fixed order: loading, then error, then the full content. The content is a
 * LazyColumn of cards followed by the history rows. The entry sheet and the delete dialog are
 * composed after the list. They appear whenever state.form or state.pendingDeletion is non-null.
 * The private cards receive only the slices of state and the callbacks they need.
 */
package fr.sytavio.lifetrack.ui.weight

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.weight.ScheduleKind
import fr.sytavio.lifetrack.data.weight.TodayChecklist
import fr.sytavio.lifetrack.data.weight.TodayItem
import fr.sytavio.lifetrack.data.weight.TrackingSchedule
import fr.sytavio.lifetrack.data.weight.WeighIn
import fr.sytavio.lifetrack.ui.activity.formatTime
import fr.sytavio.lifetrack.ui.activity.parseTime
import fr.sytavio.lifetrack.ui.common.ConfirmDialog
import fr.sytavio.lifetrack.ui.common.DateField
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Jours ISO (1 = lundi … 7 = dimanche) et leur intitulé court. */
private val IsoWeekdays = listOf(
    1 to R.string.weight_weekday_1,
    2 to R.string.weight_weekday_2,
    3 to R.string.weight_weekday_3,
    4 to R.string.weight_weekday_4,
    5 to R.string.weight_weekday_5,
    6 to R.string.weight_weekday_6,
    7 to R.string.weight_weekday_7,
)

/**
 * The locale is fixed to France, so day and month names come out in French whatever the device
 * locale is. DateTimeFormatter is immutable and thread-safe, so one top-level instance is shared
 * by formatDay for the history rows and the delete dialog.
 */
private val DayFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.FRANCE)

/**
 * Écran « Poids » sans état : carte du jour, liste du jour, planning, carte
 * « Mesures », historique, feuille de saisie (création et édition) et
 * confirmation de suppression.
 */
@Composable
fun WeightScreen(
    state: WeightUiState,
    actions: WeightActions,
    modifier: Modifier = Modifier,
    zone: ZoneId = ZoneId.systemDefault(),
    today: LocalDate = LocalDate.now(),
) {
    // Loading is tested first and returns early. While showsLoading is set, nothing else is drawn,
    // not even an open form sheet or a pending delete dialog.
    if (state.showsLoading) {
        LoadingState(modifier = modifier)
        return
    }
    // The error branch also returns early, which hides the sheet and the dialog. It still offers
    // the measurements card, so that screen stays reachable when weight data failed to load.
    if (state.showsError) {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
        ) {
            // A null error is shown as an empty message rather than skipping the error view, so
            // the retry action is always present in this branch.
            ErrorState(
                message = state.error ?: "",
                modifier = Modifier.fillMaxWidth(),
                onRetry = actions.onRetry,
            )
            // Only the measurements card gets the horizontal gutter here, while the error view
            // above stays full width. This mirrors the gutter the LazyColumn applies in the normal
            // branch.
            Column(
                modifier = Modifier.padding(horizontal = LifeTrackSpacing.gutter),
            ) { MeasurementsCard(onOpen = actions.onOpenMeasurements) }
        }
        return
    }
    // Pesée du jour vue depuis cette zone.
    val todaysWeighIn = state.todayWeighIn(today, zone)
    // The item order is fixed: today card, checklist, plan, measurements, the history title, then
    // either the empty note or one row per history entry.
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(LifeTrackSpacing.gutter),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
    ) {
        item {
            // The checklist may have no weigh-in item. TodayCard accepts a null item and then
            // treats the weigh-in as unplanned.
            TodayCard(
                entry = todaysWeighIn,
                item = state.checklist.get(ScheduleKind.WEIGH_IN),
                saving = state.saving,
                staleLabel = state.staleLabel,
                onRecord = actions.onRecordToday,
            )
        }
        item {
            // ChecklistCard decides its own visibility, so this slot is always added, even when
            // the card draws nothing.
            ChecklistCard(checklist = state.checklist)
        }
        item {
            // Builds one schedule per ScheduleKind entry, in the enum's declaration order. That
            // order is also the order of the sections inside the plan card.
            PlanCard(
                schedules = ScheduleKind.entries.map { state.schedule(it) },
                onToggleDay = actions.onToggleDay,
                onEnabled = actions.onPlanEnabled,
            )
        }
        item {
            MeasurementsCard(onOpen = actions.onOpenMeasurements)
        }
        item {
            Text(
                text = stringResource(R.string.weight_history_title),
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // The empty note is the only history content when the list is empty. The items call below
        // adds no rows in that case.
        if (state.history.isEmpty()) {
            item { Explanation(stringResource(R.string.weight_history_empty)) }
        }
        // Les clés stables (identifiant d'entrée) laissent le compositeur
        // réutiliser les lignes.
        items(items = state.history, key = { listedWeighIn -> listedWeighIn.id }) { listedWeighIn ->
            WeighInRow(
                entry = listedWeighIn,
                zone = zone,
                onEdit = { actions.onEdit(listedWeighIn) },
                onDelete = { actions.onAskDelete(listedWeighIn) },
            )
        }
    }

    // The sheet is composed outside the LazyColumn, so it does not scroll with the list. It stays
    // open for as long as state.form is non-null.
    state.form?.let { form ->
        WeighInSheet(
            form = form,
            error = state.formError,
            saving = state.saving,
            actions = actions,
        )
    }
    // The dialog body formats the weight to one decimal and converts the measurement instant to a
    // calendar day in the same zone the rows use. The day shown therefore matches the row the user
    // tapped.
    state.pendingDeletion?.let { pendingWeighIn ->
        ConfirmDialog(
            title = stringResource(R.string.weight_delete_title),
            body = stringResource(
                R.string.weight_delete_body,
                LifeTrackFormat.decimal(pendingWeighIn.weightKg, 1),
                formatDay(pendingWeighIn.measuredAt.atZone(zone).toLocalDate()),
            ),
            confirmLabel = stringResource(R.string.weight_delete_confirm),
            dismissLabel = stringResource(R.string.weight_cancel),
            onConfirm = actions.onConfirmDelete,
            onDismiss = actions.onCancelDelete,
        )
    }
}

/** Intitulé de jour en clair (« mercredi 3 juin 2026 »). */
fun formatDay(date: LocalDate): String =
    DayFormat.format(date)

/** Carte « Aujourd'hui » : la pesée du jour s'il y en a une, l'invite sinon
 *  (selon que la pesée est prévue ou non), le signal d'ancienneté et l'action
 *  d'enregistrement. */
@Composable
private fun TodayCard(
    entry: WeighIn?,
    item: TodayItem?,
    saving: Boolean,
    staleLabel: String?,
    onRecord: () -> Unit,
) {
    // With a weigh-in for today, the card shows its value. Otherwise it shows a prompt whose
    // wording depends on whether today is a planned weigh-in day.
    SectionCard(titleRes = R.string.weight_today_title) {
        if (entry != null) {
            Text(
                text = stringResource(
                    R.string.weight_today_value,
                    LifeTrackFormat.decimal(entry.weightKg, 1),
                ),
                style = MaterialTheme.typography.headlineSmall,
            )
        } else {
            // The comparison with true treats a missing checklist item the same as an unplanned
            // day.
            Explanation(
                text = stringResource(
                    if (item?.planned == true) R.string.weight_today_planned
                    else R.string.weight_today_none,
                ),
            )
        }
        // The staleness note is independent of today's entry. It can appear below either the value
        // or the prompt.
        if (staleLabel != null) {
            Explanation(text = staleLabel)
        }
        // While a save is in progress the button is disabled, so a second tap cannot call onRecord
        // again.
        Button(
            onClick = onRecord,
            modifier = Modifier.fillMaxWidth(),
            enabled = !saving,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_add),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            // Only the label changes between recording and amending; both cases call the same
            // onRecord callback.
            Text(
                text = stringResource(
                    if (entry == null) R.string.weight_today_record
                    else R.string.weight_today_amend,
                ),
                modifier = Modifier.padding(start = LifeTrackSpacing.small),
            )
        }
    }
}

/** Carte de la liste du jour ; masquée si la liste est vide. */
@Composable
private fun ChecklistCard(checklist: TodayChecklist) {
    // Returning before SectionCard means an empty checklist produces no card and no title at all.
    if (checklist.isEmpty) return
    SectionCard(titleRes = R.string.weight_checklist_title) {
        checklist.items.forEach { item ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(item.kind.labelRes()),
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.weight(1f),
                )
                // The status is chosen in order of precedence. For example, an item that is both
                // done and planned reads as done, and one that is neither reads as unplanned.
                Text(
                    text = stringResource(
                        when {
                            // Fait prime sur tout, même un jour hors planning.
                            item.done -> R.string.weight_checklist_done
                            item.planned -> R.string.weight_checklist_planned
                            else -> R.string.weight_checklist_unplanned
                        },
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Shows, for each schedule, its label, seven weekday chips and an on/off switch. Every change is
 * sent up with the schedule's kind, and the new state comes back through the schedules list.
 */
@Composable
private fun PlanCard(
    schedules: List<TrackingSchedule>,
    onToggleDay: (ScheduleKind, Int) -> Unit,
    onEnabled: (ScheduleKind, Boolean) -> Unit,
) {
    SectionCard(titleRes = R.string.weight_plan_title) {
        Explanation(R.string.weight_plan_help)
        schedules.forEach { schedule ->
            Text(
                text = stringResource(schedule.kind.labelRes()),
                style = MaterialTheme.typography.titleSmall,
            )
            // FlowRow : sept jours ne tiennent pas sur une rangée sur les
            // petits écrans.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                // A chip looks selected only when the schedule is enabled and its ISO day (1 to 7)
                // is in days. A disabled schedule therefore shows every chip unselected without
                // losing its days. Tapping still calls onToggleDay even when the schedule is
                // disabled.
                IsoWeekdays.forEach { (isoDay, dayLabelRes) ->
                    FilterChip(
                        selected = schedule.enabled && isoDay in schedule.days,
                        onClick = { onToggleDay(schedule.kind, isoDay) },
                        label = { Text(stringResource(dayLabelRes)) },
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.weight_plan_enabled),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.weight(1f),
                )
                // The switch sends the requested new value along with the kind. It flips only once
                // the parent supplies a schedule with the updated enabled flag.
                Switch(
                    checked = schedule.enabled,
                    onCheckedChange = { checked -> onEnabled(schedule.kind, checked) },
                )
            }
        }
    }
}

/**
 * Used both in the normal list and in the error branch of WeightScreen. It only triggers
 * navigation through onOpen and reads no weight state.
 */
@Composable
private fun MeasurementsCard(onOpen: () -> Unit) {
    SectionCard(titleRes = R.string.measurements_open) {
        Explanation(R.string.measurements_open_help)
        OutlinedButton(onClick = onOpen, modifier = Modifier.fillMaxWidth()) {
            Icon(
                painter = painterResource(R.drawable.ic_add),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Text(
                text = stringResource(R.string.measurements_open),
                modifier = Modifier.padding(start = LifeTrackSpacing.small),
            )
        }
    }
}

/**
 * The when has no else branch, so adding a ScheduleKind entry fails to compile until a label is
 * mapped here.
 */
private fun ScheduleKind.labelRes(): Int = when (this) {
    ScheduleKind.WEIGH_IN -> R.string.weight_habit_weigh_in
    ScheduleKind.WORKOUT -> R.string.weight_habit_workout
    ScheduleKind.FOOD_LOG -> R.string.weight_habit_food_log
}

/** Ligne d'historique : poids, jour, comparaison, masse grasse, note,
 *  origine d'une entrée synchronisée, puis édition et suppression. */
@Composable
internal fun WeighInRow(
    entry: WeighIn,
    zone: ZoneId,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // The text column takes all remaining width through weight(1f), which keeps the edit and
    // delete buttons at the end of every row.
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(
                        R.string.weight_entry_value,
                        LifeTrackFormat.decimal(entry.weightKg, 1),
                    ),
                    style = MaterialTheme.typography.titleMedium,
                )
                // The day is derived from the instant in the given zone, so the same entry can
                // fall on different days in different zones.
                Text(
                    text = formatDay(entry.measuredAt.atZone(zone).toLocalDate()),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Comparison, body fat and note are optional lines. Each is drawn only when its
                // value is non-null, so rows vary in height.
                entry.comparison?.let { comparison ->
                    Text(
                        text = comparison.label,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                entry.bodyFatPct?.let { bodyFatPct ->
                    Text(
                        text = stringResource(
                            R.string.weight_entry_body_fat,
                            LifeTrackFormat.decimal(bodyFatPct, 1),
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                entry.note?.let { note ->
                    Text(
                        text = note,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Manual entries show no source line; only entries with isManual false display
                // where they came from.
                if (!entry.isManual) {
                    // Origine de la synchronisation.
                    Text(
                        text = stringResource(R.string.weight_entry_source, entry.source),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            IconButton(onClick = onEdit) {
                Icon(
                    painter = painterResource(R.drawable.ic_edit),
                    contentDescription = stringResource(R.string.weight_entry_edit),
                    modifier = Modifier.size(18.dp),
                )
            }
            // This button only reports the request. In WeightScreen it calls onAskDelete, and
            // deletion waits for the confirmation dialog driven by pendingDeletion.
            IconButton(onClick = onDelete) {
                Icon(
                    painter = painterResource(R.drawable.ic_journal_delete),
                    contentDescription = stringResource(R.string.weight_entry_delete),
                    modifier = Modifier.size(18.dp),
                )
            }
        }
    }
}

/**
 * Feuille de saisie d'une pesée (création ou édition) : poids, date, heure,
 * masse grasse et note.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun WeighInSheet(
    form: WeighInForm,
    error: String?,
    saving: Boolean,
    actions: WeightActions,
) {
    // Swiping the sheet away or tapping outside it calls the same onDismissForm as the Cancel
    // button.
    ModalBottomSheet(onDismissRequest = actions.onDismissForm) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(LifeTrackSpacing.gutter),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        ) {
            Text(
                text = stringResource(
                    if (form.isEdit) R.string.weight_sheet_edit else R.string.weight_sheet_new,
                ),
                style = MaterialTheme.typography.titleLarge,
            )
            // The weight stays as typed text in the form. The unreadable flag computed by the form
            // drives both the error outline and the supporting message.
            OutlinedTextField(
                value = form.weight,
                onValueChange = actions.onWeightChange,
                label = { Text(stringResource(R.string.weight_field_kg)) },
                isError = form.hasUnreadableWeight,
                supportingText = if (form.hasUnreadableWeight) {
                    { Text(stringResource(R.string.weight_field_unreadable)) }
                } else {
                    null
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
                verticalAlignment = Alignment.Top,
            ) {
                DateField(
                    label = stringResource(R.string.weight_field_date),
                    date = form.date,
                    onDateChange = actions.onDateChange,
                    modifier = Modifier.weight(1f),
                )
                TimeField(
                    value = form.time,
                    onChange = actions.onTimeChange,
                    modifier = Modifier.weight(1f),
                )
            }
            // Body fat is flagged with an error outline when unreadable, but unlike weight it
            // shows no supporting text.
            OutlinedTextField(
                value = form.bodyFat,
                onValueChange = actions.onBodyFatChange,
                label = { Text(stringResource(R.string.weight_field_body_fat)) },
                isError = form.hasUnreadableBodyFat,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = form.note,
                onValueChange = actions.onNoteChange,
                label = { Text(stringResource(R.string.weight_field_note)) },
                modifier = Modifier.fillMaxWidth(),
            )
            // The save error comes from state.formError and is shown above the buttons only while
            // it is non-null.
            if (error != null) {
                Text(
                    text = error,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(
                    onClick = actions.onDismissForm,
                    modifier = Modifier.weight(1f),
                ) { Text(stringResource(R.string.weight_cancel)) }
                // Save requires a savable form and no save in progress. For example, a typed but
                // unreadable weight or an ongoing save both keep the button disabled.
                Button(
                    onClick = actions.onSave,
                    enabled = form.isSavable && !saving,
                    modifier = Modifier.weight(1f),
                ) { Text(stringResource(R.string.weight_save)) }
            }
            // Leaves extra space below the buttons at the bottom of the sheet.
            Spacer(Modifier.height(LifeTrackSpacing.large))
        }
    }
}

/**
 * Champ d'heure « hh:mm » au clavier : seule une saisie valide (`parseTime`)
 * remonte au modèle de présentation.
 */
@Composable
private fun TimeField(
    value: LocalTime,
    onChange: (LocalTime) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The field keeps the text as typed, and a keystroke is forwarded only when parseTime accepts
    // the whole typed text, so a half-typed time ("10:3") is never rewritten under the cursor.
    var text by remember { mutableStateOf(formatTime(value)) }
    // Because remember has no key, text is seeded from value only when the field first enters
    // composition, and later changes to value do not rewrite it. An unparsable entry such as
    // "25:99" stays on screen, while the model keeps the last time it accepted.
    OutlinedTextField(
        value = text,
        onValueChange = { typed ->
            text = typed
            parseTime(typed)?.let(onChange)
        },
        label = { Text(stringResource(R.string.weight_field_time)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
        modifier = modifier,
    )
}

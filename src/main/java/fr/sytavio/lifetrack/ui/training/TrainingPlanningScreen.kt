/*
 * Renders the training planning screen from a TrainingPlanningUiState and hands every user gesture
 * to TrainingPlanningActions, so no composable here changes state itself. The top composable
 * chooses one of four exclusive branches in priority order: loading, unavailable, error, or the
 * stack of cards. It then always adds the live dashboard button and the optional stale label. The
 * cards read the server-computed screen through nullable access, so a missing screen shows
 * empty-state cards or skips cards. Instants are turned into wall-clock text with the caller's
 * zone, and the time picker dialog is drawn whenever timePickerOpen is set, reporting back through
 * onTimeChosen.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedCard
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.MinimalSession
import fr.sytavio.lifetrack.data.training.PlanningLastSession
import fr.sytavio.lifetrack.data.training.PlanningNext
import fr.sytavio.lifetrack.data.training.PlanningOccasion
import fr.sytavio.lifetrack.data.training.PlanningProgram
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/**
 * Écran de planification : prochaine séance, occasions à venir, disponibilité, programme,
 * dernière séance, séance minimale et rappels.
 */
@Composable
fun TrainingPlanningScreen(
    state: TrainingPlanningUiState,
    actions: TrainingPlanningActions,
    modifier: Modifier = Modifier,
    /** Ouvre les programmes, depuis la carte « Prochaine séance » quand rien n'est prévu. */
    onOpenProgram: () -> Unit = {},
    /** Ouvre le tableau de bord en direct. */
    onOpenLive: () -> Unit = {},
    /** Fuseau des heures affichées ; par défaut celui du système. */
    zone: ZoneId = ZoneId.systemDefault(),
) {
    // The padding modifiers come after verticalScroll, so they pad the scrolled content. The
    // extraLarge bottom space is therefore reached only at the end of the scroll, and the
    // horizontal gutter and the small top space add to it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter, vertical = 0.dp)
            .padding(
                start = 0.dp,
                top = LifeTrackSpacing.small,
                end = 0.dp,
                bottom = LifeTrackSpacing.extraLarge,
            ),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
    ) {
        // Avis ponctuel, signalé comme affiché via onNoticeShown.
        state.notice?.let { TrainingNoticeBar(it, actions.onNoticeShown) }

        when {
            // The when branches are checked top to bottom, so loading wins over unavailable, which
            // wins over error. If showsLoading and showsError are both true, only the loader
            // appears.
            state.showsLoading -> LoadingState(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.training_planning_loading),
            )
            state.unavailable -> FramedNote(
                title = stringResource(R.string.training_planning_unavailable_title),
                body = stringResource(R.string.training_planning_unavailable_body),
            )
            // A null error becomes an empty message, while the title still comes from resources
            // and retry stays available.
            state.showsError -> ErrorState(
                message = state.error ?: "",
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.training_planning_error_title),
                onRetry = actions.onRetry,
            )
            else -> {
                // The screen can still be null in this branch, and each card copes with that.
                // NextCard shows its empty state, UpcomingCard gets an empty list and draws
                // nothing, and the program and minimal cards are skipped.
                val s = state.screen
                // L'affichage montre ce que le serveur a calculé, sans rien en déduire.
                NextCard(s?.next, s?.today, zone, onOpenProgram)
                UpcomingCard(s?.upcoming.orEmpty(), s?.today)
                // The availability and reminders cards take the whole state because they read
                // local editing fields such as weekdays, busy and reminders, not only the server
                // screen.
                AvailabilityCard(state, actions)
                // La carte ne montre que ce que le programme a posé.
                s?.program?.let { ProgramCard(it) }
                LastSessionCard(s?.lastSession)
                // La séance minimale, dont la règle vient du serveur ; la carte en marque la source.
                s?.minimal?.let { MinimalCard(it) }
                RemindersCard(state, actions, zone)
            }
        }

        // Accès au tableau de bord en direct, toujours proposé.
        FilledTonalButton(onClick = onOpenLive, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.training_live_open))
        }

        // This sits outside the when, so a stale label shows under the live button in every
        // branch, including loading and error.
        state.staleLabel?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }

    // The dialog is outside the scrolling Column. It opens on the saved reminder time, or on
    // DEFAULT_REMINDER_TIME when none is set yet.
    if (state.timePickerOpen) {
        TimeDialog(
            initial = state.reminders.time ?: DEFAULT_REMINDER_TIME,
            onDismiss = actions.onTimePickerDismissed,
            onChosen = actions.onTimeChosen,
        )
    }
}

// ——— Prochaine séance ———

@Composable
private fun NextCard(
    next: PlanningNext?,
    today: LocalDate?,
    zone: ZoneId,
    onOpenProgram: () -> Unit,
) {
    // With no next session the card shows a title, an explanation and a button to the programs.
    // Otherwise it shows the name, the relative day, an optional reason, an optional start limit
    // and an in-progress marker.
    SectionCard(titleRes = R.string.training_planning_next_title) {
        if (next == null) {
            Text(
                text = stringResource(R.string.training_planning_next_none_title),
                style = MaterialTheme.typography.titleSmall,
            )
            Explanation(R.string.training_planning_next_none_body)
            // Sans prochaine séance, renvoie vers le choix d'un programme.
            OutlinedButton(onClick = onOpenProgram, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.training_none_action))
            }
            // Leaving the SectionCard lambda here keeps the session details below from reading the
            // null next.
            return@SectionCard
        }

        // Nom (deux lignes au plus), jour relatif, puis motif.
        Text(
            text = next.sessionName,
            style = MaterialTheme.typography.titleLarge,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // When today is null, neither the today nor the tomorrow branch of relativeDay can match,
        // so the weekday plus the formatted date is shown.
        Text(
            text = relativeDay(next.date, today),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // An empty reason string draws no explanation at all.
        if (next.reason.isNotEmpty()) Explanation(next.reason)

        // L'heure avant laquelle la séance ne peut pas commencer.
        next.notBefore?.let {
            // The instant is shown in the passed zone. An hour with zero minutes uses the short
            // "sharp" wording through wallClock.
            Explanation(
                stringResource(R.string.training_planning_not_before, clock(it, zone)),
            )
        }
        if (next.occasion.inProgress) {
            Text(
                text = stringResource(R.string.training_planning_next_in_progress),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}

// ——— À venir ———

@Composable
private fun UpcomingCard(upcoming: List<PlanningOccasion>, today: LocalDate?) {
    // Returning here emits no card at all when the list is empty, unlike NextCard, which always
    // draws its frame.
    if (upcoming.isEmpty()) return
    SectionCard(titleRes = R.string.training_planning_upcoming_title) {
        // Dividers go only between rows, so three occasions get two dividers and a single occasion
        // gets none.
        upcoming.forEachIndexed { index, occasion ->
            if (index > 0) {
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
            OccasionRow(occasion = occasion, today = today)
        }
        Explanation(R.string.training_planning_upcoming_help)
        // Signalé dès qu'une date ne vient pas d'un jour déclaré.
        if (upcoming.any { !it.fromDeclaredDay }) {
            // One fallback occasion is enough to show this note, and it is shown once however many
            // fallback occasions there are.
            Explanation(R.string.training_planning_day_fallback_help)
        }
    }
}

/**
 * Each occasion is a row with the relative day, the optional session kind and the name, plus a
 * marker under rows whose date comes from a declared day.
 */
@Composable
private fun OccasionRow(occasion: PlanningOccasion, today: LocalDate?) {
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the date take the free width and pushes the kind label and the name
            // to the end. The name is cut to one line with an ellipsis.
            Text(
                text = relativeDay(occasion.date, today),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
            // La forme prévue d'abord, le nom ensuite.
            occasion.kind?.let(::sessionKindLabelRes)?.let {
                // The label is left out when kind is null.
                Text(
                    text = stringResource(it),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Text(
                text = occasion.sessionName,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // This marker is the per-row counterpart of the fallback note that UpcomingCard adds when
        // any occasion lacks a declared day.
        if (occasion.fromDeclaredDay) {
            Text(
                text = stringResource(R.string.training_planning_day_declared),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

// ——— Disponibilité ———

@Composable
private fun AvailabilityCard(state: TrainingPlanningUiState, actions: TrainingPlanningActions) {
    // Weekday edits stay local until saved. The chips toggle through onWeekdayToggled, and the
    // save button appears only while availabilityDirty is true.
    SectionCard(titleRes = R.string.training_planning_availability_title) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        ) {
            // WEEKDAY_ORDER fixes the chip order whatever order state.weekdays holds. A chip is
            // selected exactly when its day is in that set.
            for (day in WEEKDAY_ORDER) {
                val selected = day in state.weekdays
                // While busy, every chip is disabled, so the selection cannot change during a
                // save.
                FilterChip(
                    selected = selected,
                    onClick = { actions.onWeekdayToggled(day) },
                    label = { Text(stringResource(weekdayChipLabel(day))) },
                    enabled = !state.busy,
                )
            }
        }
        // La phrase que le serveur renvoie, ou la nôtre s'il ne dit rien.
        val note = state.screen?.availability?.note?.takeIf { it.isNotEmpty() }
            ?: stringResource(R.string.training_planning_availability_help)
        // A null or empty server note both fall back to the local help text.
        Explanation(note)

        // Les jours modifiés ne sont envoyés qu'à la demande.
        if (state.availabilityDirty) {
            // The label switches to the saving text while busy, even though the button is disabled
            // at that moment.
            FilledTonalButton(
                onClick = actions.onAvailabilitySave,
                enabled = !state.busy,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    stringResource(
                        if (state.busy) R.string.training_planning_availability_saving
                        else R.string.training_planning_availability_save,
                    ),
                )
            }
        }
        // The clear button exists only when at least one day is selected. It is also disabled
        // while busy.
        if (state.weekdays.isNotEmpty()) {
            // Efface tous les jours choisis.
            TextButton(
                onClick = actions.onWeekdaysCleared,
                enabled = !state.busy,
            ) {
                Text(stringResource(R.string.training_planning_availability_clear))
            }
        }
    }
}

// ——— Votre programme ———

@Composable
private fun ProgramCard(program: PlanningProgram) {
    // The name always shows, and the other lines appear only for the values the program sets.
    SectionCard(titleRes = R.string.training_planning_program_title) {
        Text(text = program.name, style = MaterialTheme.typography.titleSmall)

        // Seuls les réglages posés par le programme sont listés.
        val separator = stringResource(R.string.training_target_separator)
        // Parts are collected only when set. For example, weeklySessions 3, minGapHours null and
        // sessionMinutes 45 give two strings joined by the separator. A weeklySessions of 0 counts
        // as not set.
        val posed = buildList {
            if (program.weeklySessions > 0) add(
                pluralStringResource(
                    R.plurals.training_planning_weekly_sessions,
                    program.weeklySessions,
                    program.weeklySessions,
                ),
            )
            program.minGapHours?.let {
                add(stringResource(R.string.training_planning_program_gap, it))
            }
            // La durée de séance du programme.
            program.sessionMinutes?.let {
                add(stringResource(R.string.training_planning_program_minutes, it))
            }
        }
        // When no part is set, no line is drawn instead of an empty one.
        if (posed.isNotEmpty()) Explanation(posed.joinToString(separator))

        // sessionsPerWeek is shown on its own line, separately from weeklySessions, whenever it is
        // non-null.
        program.sessionsPerWeek?.let {
            Explanation(
                pluralStringResource(R.plurals.training_planning_program_sessions, it, it),
            )
        }

        // Le rythme déclaré diffère : on le dit.
        if (program.declaresDifferentRhythm) {
            Explanation(R.string.training_planning_rhythm_gap)
        }
    }
}

// ——— Dernière séance ———

@Composable
private fun LastSessionCard(last: PlanningLastSession?) {
    // The session name is optional and the date is always shown. A null session leaves only the
    // empty-state explanation.
    SectionCard(titleRes = R.string.training_planning_last_title) {
        if (last == null) {
            Explanation(R.string.training_planning_last_none)
            return@SectionCard
        }
        last.sessionName?.let {
            Text(text = it, style = MaterialTheme.typography.titleSmall)
        }
        Text(
            text = formatPlanDate(last.date),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// ——— Séance minimale ———

@Composable
private fun MinimalCard(minimal: MinimalSession) {
    SectionCard(titleRes = R.string.training_planning_minimal_title) {
        // La source de la règle d'abord : le programme ou l'application.
        Text(
            text = stringResource(
                if (minimal.source == "programme") {
                    R.string.training_planning_minimal_source_program
                } else {
                    R.string.training_planning_minimal_source_app
                },
            ),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // La règle renvoyée, montrée telle quelle.
        Text(text = minimal.rule, style = MaterialTheme.typography.bodyLarge)

        Explanation(R.string.training_planning_minimal_help)
    }
}

// ——— Rappels (locaux) ———

@Composable
private fun RemindersCard(
    state: TrainingPlanningUiState,
    actions: TrainingPlanningActions,
    zone: ZoneId,
) {
    // The reminder settings are local state, while the next time and the note come from the server
    // screen.
    val reminders = state.reminders

    // The on/off switch sits in the card's trailing slot and is disabled while busy.
    SectionCard(
        titleRes = R.string.training_planning_reminders_title,
        trailing = {
            Switch(
                checked = reminders.enabled,
                onCheckedChange = actions.onRemindersEnabled,
                enabled = !state.busy,
            )
        },
    ) {
        Text(
            text = stringResource(R.string.training_planning_reminders_switch),
            style = MaterialTheme.typography.bodyMedium,
        )

        // Returning early while off hides the time, the lead, the next reminder and both system
        // notices. The permission and inexact notices therefore appear only with reminders
        // enabled.
        if (!reminders.enabled) {
            Explanation(R.string.training_planning_reminders_off_body)
            // L'heure choisie reste gardée quand les rappels sont coupés.
            if (reminders.time != null) {
                Explanation(R.string.training_planning_reminders_kept)
            }
            return@SectionCard
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.training_planning_reminders_time),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
            // The button only asks to open the picker. The dialog itself appears through
            // timePickerOpen in TrainingPlanningScreen.
            OutlinedButton(
                onClick = actions.onTimePickerOpened,
                enabled = !state.busy,
            ) {
                // With no time chosen, the button shows the placeholder text instead of a clock.
                Text(
                    reminders.time?.wallClock()
                        ?: stringResource(R.string.training_planning_reminders_time_none),
                )
            }
        }

        Text(
            text = stringResource(R.string.training_planning_reminders_lead),
            style = MaterialTheme.typography.bodyMedium,
        )
        // There are only two lead choices, 0 and 1. Any other leadDays value leaves both chips
        // unselected.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
            FilterChip(
                selected = reminders.leadDays == 0,
                onClick = { actions.onLeadDaysChosen(0) },
                label = { Text(stringResource(R.string.training_planning_reminders_lead_0)) },
                enabled = !state.busy,
            )
            FilterChip(
                selected = reminders.leadDays == 1,
                onClick = { actions.onLeadDaysChosen(1) },
                label = { Text(stringResource(R.string.training_planning_reminders_lead_1)) },
                enabled = !state.busy,
            )
        }

        // Le prochain rappel programmé, ou pourquoi il n'y en a pas.
        when {
            // An incomplete setup is reported before any server time. Otherwise a null nextAt
            // falls through the elvis to the "no reminder" explanation.
            state.remindersIncomplete -> Explanation(
                R.string.training_planning_reminders_time_needed,
            )
            else -> state.screen?.reminders?.nextAt?.let {
                Explanation(
                    stringResource(
                        R.string.training_planning_reminders_next,
                        dayAndClock(it, zone),
                    ),
                )
            } ?: Explanation(R.string.training_planning_reminders_none)
        }

        // The server note is added after the next-reminder line only when it is non-empty.
        state.screen?.reminders?.note?.takeIf { it.isNotEmpty() }?.let { Explanation(it) }

        // Permission de notification refusée : explication et accès aux réglages.
        if (state.showsPermissionNotice) {
            // Each notice pairs a framed explanation with a button that calls the matching
            // settings action.
            FramedNote(
                title = stringResource(R.string.training_planning_permission_title),
                body = stringResource(R.string.training_planning_permission_body),
            )
            OutlinedButton(
                onClick = actions.onOpenNotificationSettings,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.training_planning_permission_open))
            }
        }

        // Alarmes exactes non garanties.
        if (state.showsInexactNotice) {
            FramedNote(
                title = stringResource(R.string.training_planning_inexact_title),
                body = stringResource(R.string.training_planning_inexact_body),
            )
            OutlinedButton(
                onClick = actions.onOpenExactAlarmSettings,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.training_planning_inexact_open))
            }
        }
    }
}

// ——— Sélecteur d'heure ———

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TimeDialog(
    initial: LocalTime,
    onDismiss: () -> Unit,
    onChosen: (LocalTime) -> Unit,
) {
    // The state is remembered only while the dialog is in composition. Since the dialog leaves
    // composition when closed, each opening reads initial again. The picker always uses 24-hour
    // mode.
    val state = rememberTimePickerState(
        initialHour = initial.hour,
        initialMinute = initial.minute,
        is24Hour = true,
    )
    // Tapping outside and Cancel both call onDismiss. Only the confirm button calls onChosen, with
    // a time whose seconds are zero.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.training_planning_time_dialog_title)) },
        text = { TimePicker(state = state) },
        confirmButton = {
            TextButton(onClick = { onChosen(LocalTime.of(state.hour, state.minute)) }) {
                Text(stringResource(R.string.training_planning_time_dialog_apply))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.training_cancel))
            }
        },
    )
}

// ——— Relatif ———

/** Aujourd'hui, demain, ou le jour de la semaine suivi de la date. */
@Composable
private fun relativeDay(date: LocalDate, today: LocalDate?): String = when (date) {
    // when(date) compares with equals, so a null today never matches and a non-null date cannot
    // fall into this branch.
    today -> stringResource(R.string.training_planning_next_today)
    // If today is a Monday, a date one day later gives the tomorrow text. A date two days later
    // gives its weekday name plus the formatted date.
    today?.plusDays(1) -> stringResource(R.string.training_planning_next_tomorrow)
    else -> stringResource(
        R.string.training_planning_next_day,
        stringResource(weekdayName(date.serverWeekday())),
        formatPlanDate(date),
    )
}

/**
 * At 7:00 the "sharp" resource gets only the hour 7. At 7:05 the other resource gets 7 and 5, and
 * how the minute is padded is up to that resource.
 */
@Composable
private fun LocalTime.wallClock(): String = if (minute == 0) {
    stringResource(R.string.training_planning_reminders_clock_sharp, hour)
} else {
    stringResource(R.string.training_planning_reminders_clock, hour, minute)
}

/**
 * The instant is moved into the given zone before its time of day is taken, so the same instant
 * reads differently in different zones.
 */
@Composable
private fun clock(instant: Instant, zone: ZoneId): String =
    instant.atZone(zone).toLocalTime().wallClock()

/**
 * This reuses the next-day template but fills the second slot with a clock time instead of a date.
 * The weekday comes from the zone-local date, so an instant near midnight can fall on different
 * weekdays in different zones.
 */
@Composable
private fun dayAndClock(instant: Instant, zone: ZoneId): String {
    val at = instant.atZone(zone)
    return stringResource(
        R.string.training_planning_next_day,
        stringResource(weekdayName(at.toLocalDate().serverWeekday())),
        at.toLocalTime().wallClock(),
    )
}

/** A note set apart by a thin frame: a title and its explanation. */
@Composable
private fun FramedNote(title: String, body: String) {
    // A full-width outlined card with a one-dp outlineVariant border, holding a title above its
    // explanation.
    OutlinedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        ) {
            Text(text = title, style = MaterialTheme.typography.titleSmall)
            Explanation(body)
        }
    }
}

/*
 * Renders the activity hub as one scrolling column: a staleness line, a load error, a workout
 * notice, four training buttons, then the blocks listed in `blockOrder`. Sheets and confirm
 * dialogs are drawn on top whenever the state opens them. `ActivityScreen` builds its blocks from
 * `ActivityBlocks`, keyed by id. It also builds a `MainActions` that relays only the
 * manufacturer-setting callback to hosted blocks. `TodayRow`, `WorkoutList` and `SyncPanel` are
 * public pieces that read `ActivityUiState` and send every user event to `ActivityActions`
 * callbacks. Apart from scroll position and the remembered `MainActions`, nothing here holds its
 * own state: each sheet or dialog is shown because its state field is non-null or true.
 */
package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.activity.Workout
import fr.sytavio.lifetrack.ui.common.ConfirmDialog
import fr.sytavio.lifetrack.ui.common.LabelledValue
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.StatCard
import fr.sytavio.lifetrack.ui.main.MainActions
import fr.sytavio.lifetrack.ui.text.frenchLabel
import fr.sytavio.lifetrack.ui.text.RelativeTimeFormatter
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.semanticColors
import java.time.Instant

/**
 * The sheets and dialogs are emitted after the `Column`, so they are composed over the hub rather
 * than inside the scroll. Each is checked on its own, so several can be composed at once if the
 * state holds several. By default `blockOrder` lists every catalogue id in catalogue order.
 */
@Composable
fun ActivityScreen(
    state: ActivityUiState,
    actions: ActivityActions,
    modifier: Modifier = Modifier,
    trainingCard: @Composable () -> Unit = {},
    onOpenSleep: () -> Unit = {},
    onOpenHeartRate: () -> Unit = {},
    // Les quatre entrées « Entraînement » du hub.
    onOpenTraining: () -> Unit = {},
    onOpenTrainingProgram: () -> Unit = {},
    onOpenTrainingSessions: () -> Unit = {},
    onOpenTrainingHistory: () -> Unit = {},
    blockOrder: List<String> = ActivityBlockCatalogue.ALL.map { it.id },
) {
    // Les blocs hébergés lisent un `MainActions` : seul le réglage constructeur y est relayé.
    val mainState = state.toMainUiState()
    // Keyed on `actions`, so a new `MainActions` is built only when a different `ActivityActions`
    // instance arrives, not on every recomposition.
    val mainActions = remember(actions) {
        MainActions(
            onOpenOemSetting = actions.onOpenOemSetting,
        )
    }
    // Les blocs de l'écran, indexés par identifiant.
    val blocks = ActivityBlocks(
        state = state,
        actions = actions,
        mainState = mainState,
        mainActions = mainActions,
        trainingCard = trainingCard,
        onOpenSleep = onOpenSleep,
        onOpenHeartRate = onOpenHeartRate,
    ).associateBy { it.id }

    // The whole column scrolls, so every block is composed at once rather than lazily. The padding
    // comes after `verticalScroll`, so it is applied inside the scrolling content and scrolls with
    // it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(top = LifeTrackSpacing.small, bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
    ) {
        // La ligne de fraîcheur, quand les données affichées ne sont pas à jour.
        state.staleLabel?.let { note ->
            Text(
                text = note,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // A failed load or a refused change, with a reload; then the last workout saved or deleted.
        state.error?.let { message ->
            ErrorState(message, title = stringResource(R.string.activity_error_title), onRetry = actions.onRetry)
        }
        // `workoutNotice` holds a string resource id, which is resolved here at display time.
        state.workoutNotice?.let { notice ->
            Text(text = stringResource(notice), style = MaterialTheme.typography.bodyMedium)
        }

        TrainingDoors(
            onOpenTraining = onOpenTraining,
            onOpenProgram = onOpenTrainingProgram,
            onOpenSessions = onOpenTrainingSessions,
            onOpenHistory = onOpenTrainingHistory,
        )

        // Les blocs dans l'ordre de `blockOrder` ; un identifiant inconnu est ignoré.
        for (id in blockOrder) {
            // The map comes from `associateBy`, so if `ActivityBlocks` yields two blocks with the
            // same id, only the last one is kept. An id repeated in `blockOrder` composes the same
            // block again.
            val block = blocks[id]
            if (block != null) {
                block.content()
            }
        }
    }
    // Détail d'une séance.
    state.workoutDetail?.let { detail ->
        val zone by state::zone
        // `zone` is delegated to the `state::zone` property reference, so reading it reads
        // `state.zone` at that moment.
        WorkoutDetailSheet(
            detail = detail,
            zone = zone,
            onEdit = { actions.onWorkoutEditorOpened(detail.workout) },
            onDeclareTreadmill = actions.onWorkoutTreadmillDeclared,
            onDismiss = actions.onWorkoutDetailDismissed,
        )
    }

    // The editor sheet does not depend on the detail sheet; if both `workoutDetail` and
    // `workoutForm` are set, both are composed.
    state.workoutForm?.let { form ->
        WorkoutSheet(
            form = form,
            onChange = actions.onWorkoutFormChange,
            onSave = actions.onWorkoutSave,
            onDelete = actions.onWorkoutDeleteRequested,
            onDismiss = actions.onWorkoutEditorDismissed,
        )
    }
    // Only a flag is read here: neither the dialog nor `onWorkoutDeleteConfirmed` receives the
    // workout, so which one is deleted is not passed from this screen.
    if (state.workoutPendingDeletion) {
        ConfirmDialog(
            title = stringResource(R.string.activity_workout_delete_confirm),
            body = stringResource(R.string.activity_workout_delete_body),
            confirmLabel = stringResource(R.string.activity_workout_delete),
            dismissLabel = stringResource(R.string.activity_cancel),
            onConfirm = actions.onWorkoutDeleteConfirmed,
            onDismiss = actions.onWorkoutDeleteDismissed,
        )
    }

    // L'éditeur de calibration, ouvert quand le formulaire est présent dans l'état.
    state.calibrationForm?.let { form ->
        CalibrationSheet(
            form = form,
            notice = state.calibration?.notice,
            now = state.now,
            actions = actions.calibration,
        )
    }

    // L'éditeur de l'objectif de pas.
    state.stepsGoalForm?.let { form ->
        StepsGoalSheet(form = form, actions = actions.stepsGoal)
    }
    // Confirmation du retrait d'une observation de calibration.
    if (state.observationPendingDeletion != null) {
        // `observationPendingDeletion` is only null-checked; the observation itself is passed
        // neither to the dialog nor to `onObservationDropConfirmed`.
        ConfirmDialog(
            title = stringResource(R.string.calibration_observation_drop_title),
            body = stringResource(R.string.calibration_observation_drop_body),
            confirmLabel = stringResource(R.string.calibration_observation_drop_confirm),
            dismissLabel = stringResource(R.string.activity_cancel),
            onConfirm = actions.onObservationDropConfirmed,
            onDismiss = actions.onObservationDropDismissed,
        )
    }
}

/**
 * Les quatre entrées « Entraînement » du hub, en boutons contourés ; le `FlowRow`
 * les reporte à la ligne quand la largeur manque.
 */
@Composable
private fun TrainingDoors(
    onOpenTraining: () -> Unit,
    onOpenProgram: () -> Unit,
    onOpenSessions: () -> Unit,
    onOpenHistory: () -> Unit,
) {
    // Buttons are spaced by `small` on a line and by `tight` between wrapped lines.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        // Each button's label is the composable value given as `content`; the order is training,
        // program, sessions, history.
        OutlinedButton(onClick = onOpenTraining, content = trainingOpenDetail)
        OutlinedButton(onClick = onOpenProgram, content = trainingProgramTitle)
        OutlinedButton(onClick = onOpenSessions, content = trainingSessionsTitle)
        OutlinedButton(onClick = onOpenHistory, content = trainingHistoryTitle)
    }
}

/**
 * Le récapitulatif du jour : énergie, pas, calories actives et distance. Une valeur
 * absente s'affiche comme inconnue, jamais comme zéro.
 */
@Composable
fun TodayRow(state: ActivityUiState, actions: ActivityActions) {
    // `today` may be null, so every value read from it uses a safe call and falls back to the
    // "unknown" label.
    val activity = state.today
    val unknown = stringResource(R.string.stats_kpi_unknown)
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        // The expanded and notice-visible flags come from the state, and the toggles go back
        // through `actions`, so the card itself does not remember whether it is open.
        EnergyCard(
            energy = state.energy,
            fallbackActiveKcal = state.fallbackActiveKcal,
            expanded = state.energyExpanded,
            noticeVisible = state.energyNoticeVisible,
            onToggleSessions = actions.onEnergySessionsToggled,
            onToggleNotice = actions.onEnergyNoticeToggled,
            onOpenSession = actions.onWorkoutDetailOpened,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards)) {
            // La carte des pas n'est cliquable et annotée que si un objectif existe.
            val stepsGoal = state.stepsGoal
            // The steps card is clickable only when a goal exists, because `onClick` is null
            // otherwise. The goal and the "open" hint lines appear under the value only in that
            // case.
            StatCard(
                label = stringResource(R.string.activity_steps),
                value = activity?.steps?.let { LifeTrackFormat.integer(it) } ?: unknown,
                onClick = if (stepsGoal != null) actions.onStepsGoalOpened else null,
                modifier = Modifier.weight(1f),
                content = if (stepsGoal != null) {
                    {
                        Text(
                            text = stringResource(
                                R.string.steps_goal_card_value,
                                LifeTrackFormat.integer(stepsGoal.stepsGoal),
                            ),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text(
                            text = stringResource(R.string.steps_goal_card_open),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                } else {
                    // With no goal, the card gets no extra content, so only the label and value
                    // show.
                    null
                },
            )
            // The main value is `activeKcal`; `measuredActiveKcal` is a separate field, shown on
            // its own secondary line only when it is non-null.
            StatCard(
                label = stringResource(R.string.activity_active_kcal),
                value = state.activeKcal?.let { LifeTrackFormat.integer(it) } ?: unknown,
                unit = stringResource(R.string.unit_kcal),
                accent = MaterialTheme.semanticColors.serious,
                modifier = Modifier.weight(1f),
            ) {
                // La valeur mesurée, en ligne secondaire, quand elle existe.
                state.measuredActiveKcal?.let { measured ->
                    Text(
                        text = stringResource(
                            R.string.calibration_measured_line,
                            LifeTrackFormat.integer(measured),
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        // Les minutes actives sous la distance, seulement si elles sont positives.
        StatCard(
            label = stringResource(R.string.activity_distance),
            value = activity?.distanceKm?.let { LifeTrackFormat.decimal(it, 1) } ?: unknown,
            unit = stringResource(R.string.unit_km),
        ) {
            // `takeIf { it > 0 }` hides the line for zero or negative minutes, and the safe calls
            // hide it when `today` or its minutes are null.
            activity?.activeMinutes?.takeIf { it > 0 }?.let { minutes ->
                Text(
                    text = stringResource(R.string.activity_active_minutes, minutes),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Pas de message d'absence tant que le chargement est en cours.
        if (!state.hasToday && !state.loading) {
            // This shows only when there is no data for today and no load is running; during a
            // load nothing is shown, not even this message.
            Text(
                text = stringResource(R.string.activity_today_empty),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Liste des entraînements dans une carte, séparés par des traits ; un toucher sur
 * une rangée appelle `onOpen` avec l'identifiant de la séance.
 */
@Composable
fun WorkoutList(workouts: List<Workout>, now: Instant, onOpen: (Long) -> Unit = {}) {
    // An empty list shows `EmptyState` and returns before the `Card`, so no empty card frame is
    // drawn.
    if (workouts.isEmpty()) {
        EmptyState(
            title = stringResource(R.string.activity_workouts_empty_title),
            modifier = Modifier.fillMaxWidth(),
            body = stringResource(R.string.activity_workouts_empty_body),
        )
        return
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Column(modifier = Modifier.padding(vertical = LifeTrackSpacing.small)) {
            // A divider goes before every row except the first, so n workouts get n − 1 dividers;
            // for example, 3 rows get 2.
            workouts.forEachIndexed { index, workout ->
                if (index > 0) {
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = LifeTrackSpacing.insideCard),
                        color = MaterialTheme.colorScheme.outlineVariant,
                    )
                }
                WorkoutRow(workout, now, onOpen)
            }
        }
    }
}

/**
 * Une rangée de séance : le sport, la ligne « durée · calories · distance », l'origine
 * montre pour une séance importée, et l'ancienneté à droite.
 */
@Composable
private fun WorkoutRow(workout: Workout, now: Instant, onOpen: (Long) -> Unit = {}) {
    // This separator joins the parts of the duration line below.
    val separator = stringResource(R.string.activity_workout_separator)
    // Au-delà d'une heure, la durée s'écrit en heures et minutes.
    val duration = WorkoutDuration.of(workout.duration)
    // `isHours` picks the format. In the hours case, the hours and the zero-padded minutes are
    // passed as strings to a two-argument resource; otherwise only the minutes are passed.
    val durationText = if (duration.isHours) {
        stringResource(
            R.string.activity_duration_hours_minutes,
            duration.hours.toString(),
            duration.paddedMinutes,
        )
    } else {
        stringResource(R.string.activity_duration_minutes, duration.minutes.toString())
    }
    // `listOfNotNull` drops a null kcal or distance, so separators appear only between parts that
    // exist. A workout with neither shows just its duration. Distance is formatted with one
    // decimal.
    val durationLine = listOfNotNull(
        durationText,
        workout.kcal?.let { stringResource(R.string.activity_workout_kcal, LifeTrackFormat.integer(it)) },
        workout.distanceKm?.let { stringResource(R.string.activity_workout_distance, LifeTrackFormat.decimal(it, 1)) },
    ).joinToString(separator)

    // `clickable` comes before `padding`, so the padded area of the row responds to a tap too. The
    // tap passes `workout.id` to `onOpen`.
    Row(
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpen(workout.id) }
            .padding(
                horizontal = LifeTrackSpacing.insideCard,
                vertical = LifeTrackSpacing.medium,
            ),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // A non-null `sportLabel` takes precedence; otherwise the label comes from the
            // resource chosen by `sportLabelRes` for `sportType`.
            Text(
                text = workout.sportLabel ?: stringResource(sportLabelRes(workout.sportType)),
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = durationLine,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Any workout for which `isManual()` is false gets the watch-origin line.
            if (!workout.isManual()) {
                Text(
                    text = stringResource(R.string.activity_workout_from_watch),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The age is measured against the `now` passed in, not the system clock, so it changes
        // only when the caller supplies a new `now`. It can use up to 2 lines before it is cut off
        // with an ellipsis.
        Text(
            text = RelativeTimeFormatter.describe(workout.startedAt, now).frenchLabel(),
            style = LifeTrackFigures.small,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * État de la synchronisation : dernier succès, file en attente, dernier échec et
 * déclenchement manuel.
 */
@Composable
fun SyncPanel(state: ActivityUiState, actions: ActivityActions) {
    // The section accent is green-like `positive` when `sync.isOperational` is true, and `warning`
    // otherwise.
    SectionCard(
        titleRes = R.string.activity_sync_title,
        icon = R.drawable.ic_sync,
        accent = if (state.sync.isOperational) MaterialTheme.semanticColors.positive else MaterialTheme.semanticColors.warning,
    ) {
        // A null `lastSuccessAt` shows the "never" label; otherwise its age is measured against
        // `state.now`.
        LabelledValue(
            labelRes = R.string.status_last_success,
            value = state.sync.lastSuccessAt
                ?.let { RelativeTimeFormatter.describe(it, state.now).frenchLabel() }
                ?: stringResource(R.string.status_never),
        )
        LabelledValue(
            labelRes = R.string.status_pending,
            value = if (state.pendingRecords == 0) {
                stringResource(R.string.status_pending_none)
            } else {
                // `pendingRecords` is passed twice: once as the quantity that selects the plural
                // form, and once as the format argument, so 3 selects the plural form for 3 and
                // prints 3.
                pluralStringResource(
                    R.plurals.status_pending_count,
                    state.pendingRecords,
                    state.pendingRecords,
                )
            },
        )
        // `syncSummaryRes` is a resource id chosen by the state, resolved here.
        LabelledValue(
            labelRes = R.string.activity_sync_state,
            value = stringResource(state.syncSummaryRes),
        )
        // Le message du serveur s'il existe, sinon le libellé de l'échec ; en rouge
        // tant qu'un échec est enregistré.
        LabelledValue(
            labelRes = R.string.activity_sync_last_error,
            value = state.lastFailureServerMessage
                ?: state.lastFailure?.frenchLabel()
                ?: stringResource(R.string.activity_sync_never_failed),
            valueColor = if (state.lastFailure != null) {
                // The red color depends only on `lastFailure`: a server message shown while
                // `lastFailure` is null keeps the normal text color.
                MaterialTheme.colorScheme.error
            } else {
                MaterialTheme.colorScheme.onSurface
            },
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Whether the button is enabled comes only from `canSyncNow`; `isSyncing` changes just
            // the label, swapping in a spinner and the "syncing" text.
            Button(onClick = actions.onSyncNow, enabled = state.canSyncNow) {
                if (state.isSyncing) {
                    // A 16 dp spinner in `onPrimary`, so it contrasts with the filled button.
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp,
                    )
                    Text(
                        text = stringResource(R.string.status_syncing),
                        modifier = Modifier.padding(start = LifeTrackSpacing.small),
                    )
                } else {
                    Text(text = stringResource(R.string.status_sync_now))
                }
            }
            // The settings shortcut is always enabled, whatever the sync state.
            TextButton(onClick = actions.onOpenSyncSettings) {
                Text(text = stringResource(R.string.activity_sync_open_settings))
            }
        }
    }
}

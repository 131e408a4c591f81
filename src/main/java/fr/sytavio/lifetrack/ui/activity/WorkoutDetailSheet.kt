/*
 * Shows one workout's detail in a modal bottom sheet, drawing everything from a WorkoutDetailUi
 * and reporting user actions only through the three callbacks. The start and end times are first
 * formatted in the given zone into a period string. A scrolling column then shows fixed rows
 * (title, period, window energy) and optional blocks that appear only when their nullable field or
 * flag is set. The treadmill checkbox keeps no local state; it mirrors w.sportType, so it changes
 * only when the caller supplies a new detail. A manual workout ends with an edit button and any
 * other shows a watch note, and both the close button and dismissal call onDismiss.
 */
package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.LabelledValue
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Détail d'une séance, en bottom sheet : horaires, énergie, distance, fréquence cardiaque,
 * calibration, observation, déclaration « tapis » et repère énergétique. Une séance manuelle
 * propose l'action Modifier ; une séance lue depuis la montre n'affiche pas d'action.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkoutDetailSheet(
    detail: WorkoutDetailUi,
    zone: ZoneId,
    onEdit: () -> Unit,
    onDeclareTreadmill: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded = true opens the sheet straight to full height instead of stopping at
    // a half-height state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val w = detail.workout
    // Keyed on zone so the formatter is rebuilt only when the zone changes; the attached zone
    // makes times print on that zone's local clock in 24-hour form, e.g. 18:05.
    val formatter = remember(zone) { DateTimeFormatter.ofPattern("HH:mm").withZone(zone) }
    // Only hours and minutes are shown, so a session crossing midnight reads like 23:30 to 00:15
    // with no date.
    val period = stringResource(
        R.string.activity_workout_detail_period,
        formatter.format(w.startedAt),
        formatter.format(w.endedAt),
    )

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = LifeTrackSpacing.gutter)
                .padding(bottom = LifeTrackSpacing.extraLarge),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
            horizontalAlignment = Alignment.Start,
        ) {
            // An explicit sportLabel takes priority; otherwise the label resource is chosen from
            // sportType.
            Text(
                text = w.sportLabel ?: stringResource(sportLabelRes(w.sportType)),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = period,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // This row and the distance and heart-rate rows are omitted entirely when their value
            // is null.
            w.kcal?.let {
                LabelledValue(
                    R.string.activity_workout_detail_kcal,
                    stringResource(R.string.activity_workout_kcal, LifeTrackFormat.integer(it)),
                )
            }
            // The distance is shown with one decimal place.
            w.distanceKm?.let {
                LabelledValue(
                    R.string.activity_workout_detail_distance,
                    stringResource(R.string.activity_workout_distance, LifeTrackFormat.decimal(it, 1)),
                )
            }
            w.avgHr?.let {
                LabelledValue(
                    R.string.activity_workout_detail_hr,
                    stringResource(R.string.activity_workout_detail_hr_value, it),
                )
            }
            // Unlike the rows above, the window-active row is always present; a null value shows
            // the "unknown" text instead of hiding the row.
            LabelledValue(
                R.string.activity_workout_window_active,
                w.windowActiveKcal?.let {
                    stringResource(R.string.activity_workout_kcal, LifeTrackFormat.integer(it))
                } ?: stringResource(R.string.activity_workout_window_unknown),
            )
            // Énergie dérivée plutôt que lue directement : on le signale sobrement,
            // sans le surligner.
            if (w.kcalIsDerived == true) {
                // kcalIsDerived is nullable, and null is treated the same as false, so no note is
                // shown.
                Text(
                    stringResource(R.string.activity_workout_kcal_derived),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // calibration
            detail.calibration?.let { c ->
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                Text(
                    stringResource(R.string.calibration_workout_title),
                    style = MaterialTheme.typography.titleSmall,
                )
                // Raw and calibrated kcal appear side by side, each formatted as an integer.
                Text(
                    stringResource(
                        R.string.calibration_workout_values,
                        LifeTrackFormat.integer(c.rawKcal),
                        LifeTrackFormat.integer(c.calibratedKcal),
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // A null factorLabel falls back to the "uncalibrated" text.
                Text(
                    c.factorLabel ?: stringResource(R.string.calibration_day_uncalibrated),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The observation block does not depend on the calibration block; either, both or
            // neither may appear.
            detail.observation?.let { o ->
                Text(
                    stringResource(R.string.calibration_workout_observation, o.label),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Les deux facteurs candidats, seulement quand la séance porte
                // les deux lectures.
                if (o.hasBothReadings) {
                    // factorIfTotalLabel may be null; orEmpty() supplies an empty string so the
                    // format string still receives both arguments.
                    Text(
                        stringResource(
                            R.string.calibration_observation_readings,
                            o.factorIfActiveLabel,
                            o.factorIfTotalLabel.orEmpty(),
                        ),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The unusable note is added below the observation label rather than replacing it.
                if (!o.usable) {
                    Text(
                        stringResource(R.string.calibration_observation_unusable),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Déclaration « tapis », suivie de sa phrase d'explication.
            if (detail.showsTreadmillDeclaration) {
                // The checked state is derived only from sportType; any other sport type leaves
                // the box unticked.
                val treadmill = w.sportType == "treadmill_walk"
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The box passes the requested new value to the caller, and the tick only
                    // moves once the caller supplies an updated detail.
                    Checkbox(checked = treadmill, onCheckedChange = onDeclareTreadmill)
                    Text(
                        stringResource(R.string.calibration_workout_treadmill),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The explanation always follows the checkbox row whenever the declaration is
                // shown.
                Explanation(R.string.calibration_workout_treadmill_body)
            }
            // Repère énergétique, affiché seulement s'il est utilisable.
            detail.reference?.takeIf { it.isUsable }?.let { reference ->
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                // The whole reference block is skipped both when reference is null and when
                // isUsable is false.
                Text(
                    stringResource(R.string.activity_reference_title),
                    style = MaterialTheme.typography.titleSmall,
                )
                val refKcal = reference.kcal
                val impliedMass = reference.impliedBodyMassKg
                val profileKg = reference.profileWeightKg
                val distanceKm = w.distanceKm
                // The sentence needs all four values, including the workout's own distance; if any
                // of them is null, only the title, basis and source lines are left.
                if (refKcal != null && impliedMass != null && profileKg != null && distanceKm != null) {
                    Text(
                        stringResource(
                            R.string.activity_reference_sentence,
                            LifeTrackFormat.integer(refKcal),
                            LifeTrackFormat.decimal(distanceKm, 1),
                            LifeTrackFormat.integer(impliedMass),
                            LifeTrackFormat.integer(profileKg),
                        ),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // Basis and source are independent optional lines, each shown only when non-null.
                reference.basisLabel?.let {
                    Text(
                        it,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                reference.source?.let { source ->
                    Text(
                        source,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // isManual() alone decides between the edit button and the watch note; no workout gets
            // both.
            if (w.isManual()) {
                OutlinedButton(
                    onClick = onEdit,
                    modifier = Modifier.fillMaxWidth(),
                    content = { Text(stringResource(R.string.activity_workout_edit)) },
                )
            } else {
                Text(
                    stringResource(R.string.activity_workout_from_watch),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The close button calls the same onDismiss used for swipe or scrim dismissal, so both
            // paths leave through one callback.
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.activity_workout_detail_close))
            }
        }
    }
}

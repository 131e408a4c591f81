/*
 * Draws the calibration editor as a bottom sheet whose content reads everything from a
 * CalibrationForm and reports every user action through the CalibrationActions callbacks; the only
 * state kept here is the sheet and scroll state. CalibrationSheet wraps CalibrationSheetContent in
 * a ModalBottomSheet. The content stacks two blocks: an observation block, where the user picks a
 * recent session, types the reference figure and sees the resulting gap, and a manual block for
 * the factor. Choice and Note are the row and secondary-text pieces the blocks share.
 */
package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.activity.CalibrationCandidate
import fr.sytavio.lifetrack.data.activity.CalibrationPreview
import fr.sytavio.lifetrack.data.activity.ReferenceBasis
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.text.RelativeTimeFormatter
import fr.sytavio.lifetrack.ui.text.frenchLabel
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import java.time.Instant

/**
 * The calibration editor, hosted in a [ModalBottomSheet]: a new observation (a recent session
 * and the reference figure read elsewhere), or the manual factor. [notice] is the calibration's
 * scope sentence; [now] dates the candidate sessions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CalibrationSheet(
    form: CalibrationForm,
    notice: String?,
    now: Instant,
    actions: CalibrationActions,
) {
    // skipPartiallyExpanded opens the sheet fully at once, instead of stopping at a half height
    // that would cut the form.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = actions.onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        CalibrationSheetContent(form = form, subtitle = notice, now = now, actions = actions)
    }
}

/** The body of the calibration editor, as a plain scrolling column. */
@Composable
internal fun CalibrationSheetContent(
    form: CalibrationForm,
    subtitle: String?,
    now: Instant,
    actions: CalibrationActions,
    modifier: Modifier = Modifier,
) {
    // imePadding keeps the focused field reachable above the keyboard, and navigationBarsPadding
    // keeps the close button off the system bar.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(start = LifeTrackSpacing.gutter, end = LifeTrackSpacing.gutter, bottom = LifeTrackSpacing.extraLarge)
            .navigationBarsPadding()
            .imePadding(),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
    ) {
        Text(stringResource(R.string.calibration_sheet_title), style = MaterialTheme.typography.titleMedium)
        // A null or blank notice shows no line at all.
        subtitle?.takeIf { it.isNotBlank() }?.let { Note(it) }
        form.error?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }

        // Without candidate sessions, a note takes the place of the observation block; the manual
        // block below is still offered.
        if (form.candidates.isEmpty()) {
            Note(stringResource(R.string.calibration_sheet_empty))
        } else {
            ObservationBlock(form, now, actions)
        }

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        ManualBlock(form, actions)

        // Closing uses the same onDismiss as dismissing the sheet itself, so both paths end the
        // same way.
        TextButton(onClick = actions.onDismiss, modifier = Modifier.fillMaxWidth(), content = calibrationSheetClose)
    }
}

@Composable
private fun ObservationBlock(form: CalibrationForm, now: Instant, actions: CalibrationActions) {
    Text(stringResource(R.string.calibration_sheet_pick), style = MaterialTheme.typography.titleSmall)
    // selectableGroup lets accessibility services read the candidates as one set of radio choices.
    Column(Modifier.selectableGroup()) {
        form.candidates.forEach { candidate ->
            CandidateRow(candidate, candidate.workoutId == form.selectedWorkoutId, now) {
                actions.onSelect(candidate.workoutId)
            }
        }
    }
    // The measured kcal of the chosen session is shown only once one is selected.
    form.selected?.let { selected ->
        Text(
            stringResource(R.string.calibration_sheet_measured) + " : " +
                stringResource(R.string.activity_workout_kcal, LifeTrackFormat.integer(selected.measuredKcal)),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    Note(stringResource(R.string.calibration_sheet_hint))
    // The field keeps the raw text in form.referenceKcal; the decimal keyboard is only a hint for
    // what the user types.
    OutlinedTextField(
        value = form.referenceKcal,
        onValueChange = actions.onReferenceChange,
        modifier = Modifier.fillMaxWidth(),
        label = calibrationSheetReference,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
    // The gap to the measure, as a percentage, once both figures are there.
    form.previewFactor?.let { factor ->
        val percent = CalibrationPreview.percentOf(factor)
        Text(
            stringResource(
                when {
                    // The sign picks the wording and abs gives the figure: a percent of 12 shows
                    // with the up text and 12, -8 with the down text and 8, and 0 with the flat
                    // text.
                    percent > 0 -> R.string.calibration_percent_up
                    percent < 0 -> R.string.calibration_percent_down
                    else -> R.string.calibration_percent_flat
                },
                kotlin.math.abs(percent),
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // With a rest segment the figure reads two ways: the user says which one the reference covers.
    if (form.previewReadings.hasBoth) {
        Note(stringResource(R.string.calibration_sheet_hint_rest))
        Column(Modifier.selectableGroup()) {
            // One radio choice per ReferenceBasis entry, with the current one being form.basis.
            ReferenceBasis.entries.forEach { basis ->
                Choice(
                    label = stringResource(referenceOptionRes(basis)),
                    selected = form.basis == basis,
                    onClick = { actions.onBasisChange(basis) },
                )
            }
        }
        Note(stringResource(R.string.calibration_reference_reversible))
    }
    if (form.asksTreadmill) {
        // The whole row is the toggle with the Switch role, and the Switch itself has no handler,
        // so a tap anywhere toggles once and the pair reads as one switch.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .toggleable(form.onTreadmill, role = Role.Switch, onValueChange = actions.onTreadmillChange),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.calibration_sheet_treadmill), style = MaterialTheme.typography.bodyMedium)
                Note(stringResource(R.string.calibration_sheet_treadmill_body))
            }
            Switch(checked = form.onTreadmill, onCheckedChange = null)
        }
    }
    // canSaveObservation gates the button, and the label changes while form.saving is true.
    Button(onClick = actions.onSave, enabled = form.canSaveObservation, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(if (form.saving) R.string.calibration_sheet_saving else R.string.calibration_sheet_save))
    }
}

@Composable
private fun CandidateRow(candidate: CalibrationCandidate, selected: Boolean, now: Instant, onClick: () -> Unit) {
    val separator = stringResource(R.string.calibration_observation_separator)
    // listOfNotNull drops the missing parts: a session with no start time or speed, not yet
    // calibrated, shows only its kcal part, and the separator appears only between parts that are
    // present.
    val line = listOfNotNull(
        candidate.startedAt?.let { RelativeTimeFormatter.describe(it, now).frenchLabel() },
        LifeTrackFormat.integer(candidate.measuredKcal) + " " + stringResource(R.string.calibration_sheet_candidate_kcal),
        candidate.avgSpeedKmh?.let { stringResource(R.string.calibration_observation_speed, LifeTrackFormat.decimal(it, 1)) },
        stringResource(R.string.calibration_sheet_candidate_calibrated).takeIf { candidate.alreadyCalibrated },
    ).joinToString(separator)
    // A sport label sent with the candidate wins; otherwise the label comes from the resource for
    // its sportType.
    Choice(
        label = candidate.sportLabel ?: stringResource(sportLabelRes(candidate.sportType)),
        detail = line,
        selected = selected,
        onClick = onClick,
    )
}

@Composable
private fun ManualBlock(form: CalibrationForm, actions: CalibrationActions) {
    // While the manual block is closed, only its open button shows, and the return skips the rest
    // of the block.
    if (!form.manualOpen) {
        OutlinedButton(onClick = actions.onManualToggle, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.calibration_manual_open))
        }
        return
    }
    Text(stringResource(R.string.calibration_manual_title), style = MaterialTheme.typography.titleSmall)
    Note(stringResource(R.string.calibration_manual_body))
    OutlinedTextField(
        value = form.manualPer100,
        onValueChange = actions.onManualChange,
        modifier = Modifier.fillMaxWidth(),
        label = calibrationManualField,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
    Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small), verticalAlignment = Alignment.CenterVertically) {
        // Save and clear follow form.canSaveManual and form.canClearManual; the back button reuses
        // onManualToggle to close the block.
        Button(onClick = actions.onManualSave, enabled = form.canSaveManual) {
            Text(stringResource(R.string.activity_workout_save))
        }
        TextButton(onClick = actions.onManualClear, enabled = form.canClearManual, content = calibrationManualClear)
        TextButton(onClick = actions.onManualToggle) {
            Text(stringResource(R.string.calibration_manual_back))
        }
    }
}

@Composable
private fun Choice(label: String, selected: Boolean, onClick: () -> Unit, detail: String? = null) {
    // The row carries the selectable modifier with the RadioButton role, and the RadioButton has
    // no handler, so the whole row takes the tap and reads as one radio choice.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(vertical = LifeTrackSpacing.tight),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        RadioButton(selected = selected, onClick = null)
        Column(Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.bodyMedium)
            // The detail line, such as a candidate's summary, appears only when one is given.
            detail?.let { Note(it) }
        }
    }
}

@Composable
private fun Note(text: String) {
    // Small text in the muted onSurfaceVariant colour, used for hints, notices and row details.
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

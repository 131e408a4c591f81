/*
 * Draws one training item as a single toggleable row, with an optional line of actions under it.
 * TrainingItemRow works out the item's spoken state label and whether the declare action applies,
 * then hands the row to TickableRow and the actions to UnderLine. TickableRow builds the name, the
 * target line from targetLine, the note and StatusLine. When the item was ticked automatically,
 * evidenceLine composes the status text. statusRes and StatusLine check the automatic case before
 * done, so an automatic item always reads and shows as automatic.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.TrainingEvidence
import fr.sytavio.lifetrack.data.training.TrainingItem
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.semanticColors

/**
 * One tickable training item row: a checkbox (or a progress indicator while [busy]), the
 * exercise's [picto], its name, target line, optional note and status line. The whole row is
 * [toggleable]. Under it, optional actions let the user declare sport types for an item that
 * cannot be ticked automatically and open the exercise's guidance.
 */
@Composable
fun TrainingItemRow(
    item: TrainingItem,
    busy: Boolean,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    showNote: Boolean = false,
    picto: String? = null,
    onDeclareSportTypes: (() -> Unit)? = null,
    onOpenGuidance: (() -> Unit)? = null,
) {
    // Computed once and given to the row's semantics, so accessibility services hear automatic,
    // done or to do rather than only the checkbox's checked state.
    val stateLabel = stringResource(item.statusRes())
    // The declare action only shows for an open item that cannot be ticked automatically.
    val canDeclare = onDeclareSportTypes != null && item.cannotAutoTick && !item.done

    // The column stacks the tickable row above the optional action line, both spanning the full
    // width.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // onToggle goes straight to the row; while busy is true the row is disabled, so repeated
        // taps cannot fire while a change is pending.
        TickableRow(item, busy, stateLabel, showNote, picto, onToggle)
        if (canDeclare || onOpenGuidance != null) {
            // Passing null rather than onDeclareSportTypes when canDeclare is false hides the
            // caption and declare button even though the caller supplied a callback. The guidance
            // button can still appear on its own.
            UnderLine(if (canDeclare) onDeclareSportTypes else null, onOpenGuidance)
        }
    }
}

/**
 * Each of the two callbacks shows its own part only when it is non-null. A null onDeclare drops
 * both the caption and the declare button.
 */
@Composable
private fun UnderLine(
    onDeclare: (() -> Unit)?,
    onOpenGuidance: (() -> Unit)?,
) {
    // A FlowRow lets the caption and buttons wrap onto further lines on narrow screens. The start
    // padding of NoticeIndent lines them up under the text column rather than under the checkbox.
    FlowRow(
        verticalArrangement = Arrangement.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = NoticeIndent, bottom = LifeTrackSpacing.tight),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        if (onDeclare != null) {
            // The caption says why the row cannot be ticked automatically, the button offers the fix.
            val noAutoTickReason = stringResource(R.string.training_item_no_auto_tick)
            // Aligned to the centre of its flow line so the caption sits level with the taller
            // text buttons beside it.
            Text(
                modifier = Modifier.align(Alignment.CenterVertically),
                text = noAutoTickReason,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            TextButton(
                onClick = onDeclare,
                contentPadding = PaddingValues(horizontal = LifeTrackSpacing.small),
            ) {
                // The icon has no content description because the label next to it already names
                // the button for accessibility.
                Icon(
                    painter = painterResource(R.drawable.ic_nav_activity),
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Text(
                    text = stringResource(R.string.training_item_declare_sports),
                    modifier = Modifier.padding(start = LifeTrackSpacing.tight),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        if (onOpenGuidance != null) {
            TextButton(
                onClick = onOpenGuidance,
                contentPadding = PaddingValues(horizontal = LifeTrackSpacing.small),
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_info),
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Text(
                    text = stringResource(R.string.training_item_how),
                    modifier = Modifier.padding(start = LifeTrackSpacing.tight),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/**
 * Renders the clickable line: a fixed checkbox slot, the picto, then a column with the name,
 * target line, optional note and status.
 */
@Composable
private fun TickableRow(
    item: TrainingItem,
    busy: Boolean,
    stateLabel: String,
    showNote: Boolean,
    picto: String?,
    onToggle: (Boolean) -> Unit,
) {
    // toggleable covers the whole row, so a tap anywhere calls onToggle with the opposite of
    // item.done. Because padding comes after toggleable, the vertical padding is part of the touch
    // target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(
                value = item.done,
                enabled = !busy,
                role = Role.Checkbox,
                onValueChange = onToggle,
            )
            .padding(vertical = LifeTrackSpacing.small)
            .semantics { stateDescription = stateLabel },
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The slot has a fixed size, so switching between the spinner and the checkbox does not
        // shift the picto or the text.
        Box(
            modifier = Modifier.size(CheckboxSize),
            contentAlignment = Alignment.Center,
        ) {
            if (busy) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                    color = MaterialTheme.colorScheme.primary,
                )
            } else {
                // onCheckedChange is null, so the checkbox only displays the state. Clicks and the
                // checkbox role come from the row's toggleable, which avoids a second, separate
                // click target.
                Checkbox(checked = item.done, onCheckedChange = null)
            }
        }
        // A null picto is passed on as an empty string.
        ExercisePicto(
            picto = picto.orEmpty(),
            size = RowPictoSize,
        )
        Column(
            modifier = Modifier.padding(start = LifeTrackSpacing.tight),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
            horizontalAlignment = Alignment.Start,
        ) {
            // The name is struck through once the item is done and cut to two lines.
            Text(
                text = item.name,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                textDecoration = if (item.done) TextDecoration.LineThrough else null,
            )
            // targetLine returns null for an item with no targets, so no empty line is drawn.
            item.targetLine()?.let { line ->
                Text(
                    text = line,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The note appears only when the caller asks for it and the item has one.
            if (showNote && item.note != null) {
                Text(
                    text = stringResource(R.string.training_note_prefix, item.note),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            StatusLine(item)
        }
    }
}

/** The status line: ✓ automatic (with the item's evidence line) or plain ✓. */
@Composable
private fun StatusLine(item: TrainingItem) {
    // Both status branches use the positive semantic colour; only the icon and the text differ.
    val semantic = MaterialTheme.semanticColors
    // The when has no else, so an item that is neither automatic nor done draws no status line at
    // all.
    when {
        item.isAutomatic -> {
            val evidence = item.evidence
            // Without evidence, the line falls back to the plain automatic label.
            val line = if (evidence != null) evidenceLine(evidence)
            else stringResource(R.string.training_item_done_auto)
            StatusRow(R.drawable.ic_nav_activity, line, semantic.positive)
        }
        item.done -> StatusRow(
            R.drawable.ic_check,
            stringResource(R.string.training_item_done),
            semantic.positive,
        )
    }
}

/**
 * Shows a decorative icon and up to two lines of text, both tinted with the same colour.
 */
@Composable
private fun StatusRow(iconRes: Int, text: String, tint: Color) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = tint,
        )
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            color = tint,
            // Two lines, then ellipsized.
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** The one readable line of an automatic reading: auto, duration, kcal, distance and heart rate. */
@Composable
private fun evidenceLine(evidence: TrainingEvidence): String {
    // The automatic label always comes first; every other part is added only when its value is
    // present.
    val separator = stringResource(R.string.training_target_separator)
    // For example, a reading with 45 minutes, 320 kcal, no distance and a heart rate of 140 gives
    // four parts: auto, duration, kcal and heart rate. They are then joined with the separator.
    val parts = buildList {
        add(stringResource(R.string.training_item_done_auto))
        // toMinutes gives whole minutes, so a reading shorter than one minute adds no duration
        // part.
        val minutes = evidence.duration.toMinutes()
        if (minutes > 0) add(stringResource(R.string.training_evidence_duration, minutes.toInt()))
        evidence.kcal?.let { add(stringResource(R.string.training_evidence_kcal, LifeTrackFormat.integer(it))) }
        evidence.distanceKm?.let {
            add(stringResource(R.string.training_evidence_distance, LifeTrackFormat.decimal(it, 1)))
        }
        evidence.avgHr?.let { add(stringResource(R.string.training_evidence_hr, it)) }
    }
    return parts.joinToString(separator)
}

/** The target line of the item, or null when it has no targets. */
@Composable
fun TrainingItem.targetLine(): String? = targetLine(targetParts())

/** [targetLine] for a bare list of targets. */
@Composable
fun targetLine(parts: List<TrainingTarget>): String? {
    // Returning null on an empty list lets callers skip the Text entirely instead of showing an
    // empty string.
    if (parts.isEmpty()) return null
    val separator = stringResource(R.string.training_target_separator)
    val labels = ArrayList<String>()
    for (part in parts) {
        // Each target becomes one localized label. For instance, SetsAndReps(3, 10) followed by a
        // Weight gives two labels joined by the separator. Because the when is used as a value, it
        // has to cover every TrainingTarget case.
        labels.add(
            when (part) {
                is TrainingTarget.SetsAndReps -> stringResource(
                    R.string.training_target_sets_reps,
                    part.sets,
                    part.reps,
                )
                is TrainingTarget.Sets -> pluralStringResource(R.plurals.training_target_sets, part.sets, part.sets)
                is TrainingTarget.Reps -> pluralStringResource(R.plurals.training_target_reps, part.reps, part.reps)
                is TrainingTarget.Weight -> stringResource(
                    R.string.training_target_weight,
                    LifeTrackFormat.decimal(part.kg, 1),
                )
                is TrainingTarget.Duration -> stringResource(R.string.training_target_duration, part.minutes)
                is TrainingTarget.Distance -> stringResource(
                    R.string.training_target_distance,
                    LifeTrackFormat.decimal(part.km, 1),
                )
            },
        )
    }
    return labels.joinToString(separator)
}

/** The row's state description: automatic, done or to do. */
fun TrainingItem.statusRes(): Int = when {
    // isAutomatic is checked before done, matching the order in StatusLine, so the spoken state
    // and the visible status line agree.
    isAutomatic -> R.string.training_item_done_auto
    done -> R.string.training_item_done
    else -> R.string.training_item_todo
}

/** The checkbox slot. */
private val CheckboxSize = 28.dp

/** The sport picto's slot in a row. */
private val RowPictoSize = 32.dp

/** Under the row's content: checkbox slot (28) + picto slot (32) + the two gaps around them. */
private val NoticeIndent = CheckboxSize + RowPictoSize + LifeTrackSpacing.small * 2f

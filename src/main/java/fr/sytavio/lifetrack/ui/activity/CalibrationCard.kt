/*
 * Renders the activity calibration card from an optional ActivityCalibration, reading every value
 * from it again on each recomposition and keeping no state of its own. CalibrationCard lays out
 * the sections from top to bottom: the detail blocks (manual, types, observations) or an empty
 * state, then the preview, the reference arbitration, the notice and the calibrate button. User
 * actions never change anything here. They go back to the caller through three callbacks: open
 * calibration, drop an observation by its id, and set a reference basis. Small helpers map each
 * ReferenceBasis to its string resources, join an observation's footer, and word a factor's
 * percent change.
 */
package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.activity.ActivityCalibration
import fr.sytavio.lifetrack.data.activity.CalibrationObservation
import fr.sytavio.lifetrack.data.activity.CalibrationPreview
import fr.sytavio.lifetrack.data.activity.CalibrationType
import fr.sytavio.lifetrack.data.activity.ReferenceBasis
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import kotlin.math.abs

/**
 * The activity calibration card: its current state, the preview of its effect, the reference
 * arbitration, and the single calibrate action.
 */
@Composable
fun CalibrationCard(
    calibration: ActivityCalibration?,
    onCalibrate: () -> Unit,
    onDropObservation: (Long) -> Unit,
    onSetReferenceBasis: (ReferenceBasis) -> Unit,
    modifier: Modifier = Modifier,
) {
    SectionCard(R.string.calibration_title, modifier) {
        // details is null both when there is no calibration and when it is untouched, so an
        // untouched calibration shows the empty state here. It can still show the preview,
        // reference and notice sections below, because those test calibration and not details.
        val details =
            if (calibration != null && !calibration.isUntouched) calibration else null
        if (details != null) {
            // The three blocks are independent checks, so any combination of them can appear
            // together, in this order.
            if (details.isManual) ManualBlock(details)
            if (details.types.isNotEmpty()) TypesBlock(details.types)
            if (details.observations.isNotEmpty()) {
                ObservationsBlock(details.observations, onDropObservation)
            }
        } else {
            // Empty state, shown whenever details is null.
            Text(
                text = stringResource(R.string.calibration_none),
                style = MaterialTheme.typography.bodyMedium,
            )
            Explanation(R.string.calibration_none_body)
        }
        // All three conditions are needed. A calibration that does not apply, or that has no
        // preview, shows no divider and no preview line.
        if (calibration != null && calibration.applies && calibration.hasPreview) {
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // Format arguments in order: the window in days, then the measured and adjusted kcal,
            // both formatted as integers.
            Explanation(
                stringResource(
                    R.string.calibration_preview,
                    calibration.previewWindowDays,
                    LifeTrackFormat.integer(calibration.previewMeasuredKcal),
                    LifeTrackFormat.integer(calibration.previewAdjustedKcal),
                ),
            )
        }
        // Shown whether or not the detail blocks were shown above.
        if (calibration != null && calibration.hasReferenceArbitration) {
            ReferenceBlock(calibration, onSetReferenceBasis)
        }
        // takeIf turns an empty notice into null, so an empty string never produces a blank
        // Explanation.
        val notice = calibration?.notice?.takeIf { it.isNotEmpty() }
        if (notice != null) {
            Explanation(notice)
        }
        // The button is always rendered, even with a null calibration, so calibrating stays
        // reachable from the empty state.
        Button(onClick = onCalibrate, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.calibration_open))
            Spacer(Modifier.width(LifeTrackSpacing.small))
            // The icon has no content description because the button's text already names the
            // action.
            Icon(Icons.AutoMirrored.Outlined.ArrowForward, contentDescription = null)
        }
    }
}

/**
 * Manual mode: the stated reference figure and the factor's scope. Imported observations are
 * flagged as inert.
 */
@Composable
private fun ManualBlock(calibration: ActivityCalibration) {
    // The stated reference figure is formatted with one decimal. The line is omitted entirely when
    // no manual reference is set.
    calibration.manualReferenceKcalPer100?.let {
        Text(
            text = stringResource(
                R.string.calibration_manual_state,
                LifeTrackFormat.decimal(it, 1),
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // The scope line appears only when a factor label exists.
    calibration.factorLabel?.let {
        Explanation(stringResource(R.string.calibration_manual_scope, it))
    }
    // Only stated when there are observations to which it applies.
    if (calibration.observations.isNotEmpty()) {
        Explanation(R.string.calibration_manual_inert)
    }
}

/**
 * Arbitration of the reference: the current basis explained, then one switch per other basis.
 */
@Composable
private fun ReferenceBlock(
    calibration: ActivityCalibration,
    onSetReferenceBasis: (ReferenceBasis) -> Unit,
) {
    // The divider separates this block from whatever was rendered above it.
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    Text(
        text = stringResource(R.string.calibration_reference_title),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
    // Explains the current basis through referenceOptionRes. The other bases appear only as switch
    // buttons below.
    Text(
        text = stringResource(referenceOptionRes(calibration.referenceBasis)),
        style = MaterialTheme.typography.bodyMedium,
    )
    // An empty detail is skipped rather than shown as a blank line.
    calibration.referenceDetail.takeIf { it.isNotEmpty() }?.let { Explanation(it) }
    // The alternate figure, formatted as an integer, appears only when the calibration provides
    // one.
    calibration.previewAlternateKcal?.let {
        Explanation(
            stringResource(R.string.calibration_reference_alternate, LifeTrackFormat.integer(it)),
        )
    }
    // Always shown, so each switch is presented as reversible.
    Explanation(R.string.calibration_reference_reversible)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.Top,
    ) {
        // One switch for every basis other than the current one.
        ReferenceBasis.entries
            .filter { it != calibration.referenceBasis }
            .forEach { basis ->
                OutlinedButton(
                    onClick = { onSetReferenceBasis(basis) },
                    modifier = Modifier.weight(1f),
                ) {
                    // Up to two lines, so a longer label can wrap inside its half-width button
                    // instead of being cut after one line.
                    Text(
                        text = stringResource(referenceSwitchRes(basis)),
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
    }
}

/** The explainer line for a basis: what the estimate is based on right now. */
fun referenceOptionRes(basis: ReferenceBasis): Int =
    when (basis) {
        // Exhaustive when without else: adding a basis breaks compilation until it is mapped here.
        // Unlike referenceSwitchRes, this function is public.
        ReferenceBasis.TOTAL -> R.string.calibration_reference_total
        ReferenceBasis.ACTIVE -> R.string.calibration_reference_active
        ReferenceBasis.UNDECLARED -> R.string.calibration_reference_undeclared
    }

/** The label of the button switching to a basis. */
private fun referenceSwitchRes(basis: ReferenceBasis): Int =
    when (basis) {
        // Must cover the same bases as referenceOptionRes, since every basis except the current
        // one gets a switch button.
        ReferenceBasis.TOTAL -> R.string.calibration_reference_switch_total
        ReferenceBasis.ACTIVE -> R.string.calibration_reference_switch_active
        ReferenceBasis.UNDECLARED -> R.string.calibration_reference_switch_undeclared
    }

/** The calibrated terms, per sport, with their factor and observation count. */
@Composable
private fun TypesBlock(types: List<CalibrationType>) {
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    Text(
        text = stringResource(R.string.calibration_types_title),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
    // One row per calibrated type, in list order. The left column takes the remaining width and
    // the factor figure sits on the right.
    types.forEach { type ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.Top,
        ) {
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(text = stringResource(sportLabelRes(type.sportType)), style = MaterialTheme.typography.bodyMedium)
                // The type's detail when there is one, otherwise the rest-removal explanation.
                if (type.detail.isNotEmpty()) {
                    Text(
                        text = type.detail,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else if (type.restWasRemoved) {
                    // Only reached when detail is empty and rest was removed. The line shows the
                    // reported reference kcal, then the rest kcal that was taken out of it. With a
                    // detail present, this line never shows.
                    Muted(
                        stringResource(
                            R.string.calibration_type_rest,
                            LifeTrackFormat.integer(type.referenceKcalReported),
                            LifeTrackFormat.integer(type.restKcal),
                        ),
                    )
                }
            }
            // observationsCount is passed twice: first to pick the plural form, then as the number
            // formatted into it. The resulting phrase becomes the second argument of the factor
            // string.
            Text(
                text = stringResource(
                    R.string.calibration_day_term_factor,
                    type.factorLabel,
                    pluralStringResource(
                        R.plurals.calibration_observations_count,
                        type.observationsCount,
                        type.observationsCount,
                    ),
                ),
                style = LifeTrackFigures.small,
            )
        }
    }
    // Closing explanation, always shown after the rows whenever the block is rendered.
    Explanation(R.string.calibration_types_others)
}

/**
 * The observations, listed: each with its footer, its warning lines, and a button removing it.
 */
@Composable
private fun ObservationsBlock(
    observations: List<CalibrationObservation>,
    onDropObservation: (Long) -> Unit,
) {
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    Text(
        text = stringResource(R.string.calibration_observations_title),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
    // One row per observation. The text column takes the width, and the delete button stays at the
    // top right.
    observations.forEach { observation ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
                horizontalAlignment = Alignment.Start,
            ) {
                // Label, then the footer, then zero or more warning lines. Each warning below is
                // an independent check, so several can stack on one observation.
                Text(text = observation.label, style = MaterialTheme.typography.bodyMedium)
                Text(
                    text = observationFooter(observation),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // factorIfTotalLabel can be null. orEmpty still supplies a second format argument,
                // so the string resource always receives two values.
                if (observation.hasBothReadings) {
                    Muted(
                        stringResource(
                            R.string.calibration_observation_readings,
                            observation.factorIfActiveLabel,
                            observation.factorIfTotalLabel.orEmpty(),
                        ),
                    )
                }
                // Flags an observation that cannot be used.
                if (!observation.usable) {
                    Muted(stringResource(R.string.calibration_observation_unusable))
                }
                // Shows the kcal recorded at capture, then the current measured kcal, when the
                // measurement has changed since.
                if (observation.measuredChanged) {
                    Muted(
                        stringResource(
                            R.string.calibration_observation_changed,
                            LifeTrackFormat.integer(observation.measuredKcalAtCapture),
                            LifeTrackFormat.integer(observation.measuredKcal),
                        ),
                    )
                }
                // Names the sport type the observation had at capture.
                if (observation.wasRetyped) {
                    Muted(
                        stringResource(
                            R.string.calibration_observation_retyped,
                            stringResource(sportLabelRes(observation.sportTypeAtCapture)),
                        ),
                    )
                }
                // Flags an observation whose workout no longer exists.
                if (observation.workoutMissing) {
                    Muted(stringResource(R.string.calibration_observation_orphan))
                }
            }
            // Only the observation's id goes to the caller. The row disappears only once the
            // caller supplies a calibration without that observation.
            IconButton(onClick = { onDropObservation(observation.id) }) {
                Icon(
                    Icons.Outlined.Delete,
                    contentDescription = stringResource(R.string.calibration_observation_drop),
                )
            }
        }
    }
}

/** The average speed and the factor label, joined by the separator, each only when present. */
@Composable
private fun observationFooter(observation: CalibrationObservation): String =
    listOfNotNull(
        observation.avgSpeedKmh?.let {
            // Speed with one decimal. If avgSpeedKmh is null, listOfNotNull drops it, and an empty
            // factorLabel is dropped too through takeIf. With both present, the result is speed,
            // separator, label. With one present, there is no separator. With neither, the result
            // is an empty string.
            stringResource(
                R.string.calibration_observation_speed,
                LifeTrackFormat.decimal(it, 1),
            )
        },
        observation.factorLabel.takeIf { it.isNotEmpty() },
    ).joinToString(stringResource(R.string.calibration_observation_separator))

/**
 * Secondary small text, shared by every warning and rest line in this file.
 */
@Composable
private fun Muted(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

/** The factor's percent change, worded as up, down or flat. */
@Composable
fun previewPercentLabel(factor: Double): String {
    // Only the sign and size of percent are used below.
    val percent = CalibrationPreview.percentOf(factor)
    val res =
        when {
            // The sign picks the wording, and abs passes only the magnitude. A percent of -5 gives
            // the down string filled with 5, and 0 gives the flat string.
            percent > 0 -> R.string.calibration_percent_up
            percent < 0 -> R.string.calibration_percent_down
            else -> R.string.calibration_percent_flat
        }
    return stringResource(res, abs(percent))
}

/*
 * Renders the journal's daily summary card from a JournalUiState and keeps no state of its own
 * beyond animations. JournalSummaryCard reads the day's totals, budget and calorie range, then
 * chooses either a zoned or a plain ring together with the matching right-hand figure. It
 * delegates to private helpers for the cheat-day banner, the range legend, the two side figures
 * and manually targeted macro bars. Clicks leave only through the JournalActions callbacks, and
 * the single cheatDayPending flag disables both the mark and the remove buttons while it is set.
 */
package fr.sytavio.lifetrack.ui.journal

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.journal.CalorieRange
import fr.sytavio.lifetrack.data.targets.NutritionTarget
import fr.sytavio.lifetrack.ui.components.CalorieRing
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.MacroBar
import fr.sytavio.lifetrack.ui.components.MacroTrack
import fr.sytavio.lifetrack.ui.components.ZonedCalorieRing
import fr.sytavio.lifetrack.ui.targets.ManualTargetBadge
import fr.sytavio.lifetrack.ui.targets.labelRes
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.calorieZoneColors
import fr.sytavio.lifetrack.ui.theme.macroColors

import kotlin.math.roundToInt

/** Duration of the manual macro bar's fill animation. */
private const val BarAnimationMillis = 550

/** Stroke of the big calorie ring. */
private val RingStroke = 14.dp

/** Thickness of the manual macro bar's track. */
private val MacroBarHeight = 8.dp

/** Width of the gold border around the card on a cheat day. */
private val CheatDayBorder = 2.dp

/**
 * The journal's summary card: the calorie ring flanked by the burned and remaining/target
 * figures, the calorie range legend, and one bar per macro row.
 *
 * Stateless: all data comes from [JournalUiState]. [animate] toggles the ring and bar
 * animations; [actions] supplies the cheat-day callbacks.
 */
@Composable
fun JournalSummaryCard(
    state: JournalUiState,
    modifier: Modifier = Modifier,
    animate: Boolean = true,
    actions: JournalActions = JournalActions(),
) {
    // A null day is allowed: every figure below then falls back to zero, a null value or the
    // unknown placeholder instead of failing.
    val day = state.day
    // Consumed calories default to 0.0 when the day or its totals are missing, so the ring still
    // draws as empty.
    val consumed = day?.totals?.kcal ?: 0.0
    // A missing day gives a 0.0 budget, which the plain ring receives after rounding.
    val budget = day?.budgetKcal ?: 0.0
    // The range stays nullable. Without it there is no zoned ring, no legend and no cheat-day
    // banner.
    val range = day?.calorieRange
    val zoneColors = MaterialTheme.calorieZoneColors
    // Comparing with true turns a null range or a null flag into false. This one Boolean drives
    // both the gold border and the banner.
    val cheatDay = range?.cheatDay == true

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
        // A cheat day gets a gold border.
        border = if (cheatDay) BorderStroke(CheatDayBorder, zoneColors.gold) else null,
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large),
        ) {
            // cheatDay is true only when range is non-null. The safe call below is still needed
            // because the compiler cannot infer that from a separate Boolean.
            if (cheatDay) {
                CheatDayBanner(
                    mode = range?.cheatDayMode,
                    fromSchedule = state.cheatDayFromSchedule,
                    canRemove = state.canRemoveCheatDay,
                    pending = state.cheatDayPending,
                    onRemove = actions.onRemoveCheatDay,
                )
            }

            // Equal weights on the two flanks keep the ring centred.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The left flank always shows burned calories. A null burnedKcal shows the unknown
                // placeholder rather than zero.
                SideFigure(
                    value = day?.burnedKcal,
                    label = stringResource(R.string.journal_summary_burned),
                    accent = MaterialTheme.macroColors.kcal,
                    iconRes = R.drawable.ic_journal_flame,
                    modifier = Modifier.weight(1f),
                )
                // A range with zones draws the zoned ring; otherwise the plain budget ring.
                if (range != null && range.hasZones) {
                    // The zoned ring takes the unrounded intake as a Double, while the plain ring
                    // below takes whole numbers.
                    ZonedCalorieRing(
                        range = range,
                        intakeKcal = consumed,
                        size = RingSize,
                        strokeWidth = RingStroke,
                        animate = animate,
                    )
                } else {
                    // Both values are rounded to the nearest integer before drawing, so 1849.6
                    // consumed against a 2000.4 budget is drawn as 1850 of 2000.
                    CalorieRing(
                        consumedKcal = consumed.roundToInt(),
                        budgetKcal = budget.roundToInt(),
                        size = RingSize,
                        stroke = RingStroke,
                        animate = animate,
                    )
                }
                // This repeats the hasZones test used for the ring so that the right flank matches
                // it. A zoned ring pairs with the range's target, and a plain ring pairs with the
                // remaining calories. Changing one test without the other would mismatch the ring
                // and the figure.
                if (range != null && range.hasZones) {
                    SideFigure(
                        value = range.targetKcal,
                        label = stringResource(R.string.journal_summary_target),
                        accent = MaterialTheme.colorScheme.primary,
                        iconRes = null,
                        modifier = Modifier.weight(1f),
                    )
                } else {
                    SideFigure(
                        value = day?.remainingKcal,
                        label = stringResource(R.string.journal_summary_remaining),
                        accent = MaterialTheme.colorScheme.primary,
                        iconRes = null,
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            // The legend depends only on the range being non-null, so it also appears for a range
            // without zones.
            if (range != null) CalorieRangeLegend(range)

            // A manual calorie budget is marked with the manual-target badge.
            if (state.budgetIsManual) {
                // The badge sits alone in a centred row so that it lines up under the ring.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    ManualTargetBadge(
                        label = stringResource(NutritionTarget.CALORIES.labelRes),
                    )
                }
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
                horizontalAlignment = Alignment.Start,
            ) {
                // Rows are drawn in the order the state lists them. A manual row gets this file's
                // own bar with its badge, and every other row uses the shared MacroBar.
                state.macroRows.forEach { row ->
                    if (row.manual) {
                        ManualMacroBar(row = row, animate = animate)
                    } else {
                        MacroBar(
                            macro = row.macro,
                            current = row.current,
                            goal = row.goal,
                            animate = animate,
                        )
                    }
                }
            }

            // Without a budget, a hint explains the missing goal.
            if (!state.hasBudget) {
                // The hint is shown whenever the state has no budget, independently of whether a
                // range or macro rows are present.
                Text(
                    text = stringResource(R.string.journal_no_goal_hint),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // The mark button is disabled while cheatDayPending is set, the same flag that
            // disables the banner's remove button, so neither can be pressed again until the flag
            // clears. Zero content padding keeps the text flush with the card's other content.
            if (state.canMarkCheatDay) {
                TextButton(
                    onClick = actions.onMarkCheatDay,
                    enabled = !state.cheatDayPending,
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Text(
                        text = stringResource(R.string.journal_cheat_day_mark),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}

/**
 * The gold cheat-day banner: title, the mode's description and, when the day comes from the
 * schedule, a note saying so. [onRemove] unmarks the day when [canRemove] allows it.
 */
@Composable
private fun CheatDayBanner(
    mode: String?,
    fromSchedule: Boolean,
    canRemove: Boolean,
    pending: Boolean,
    onRemove: () -> Unit,
) {
    // The banner uses the gold container colours, matching the card's gold border, and every text
    // inside uses the on-gold colour.
    val zoneColors = MaterialTheme.calorieZoneColors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(MaterialTheme.shapes.medium)
            .background(zoneColors.goldContainer)
            .padding(LifeTrackSpacing.small),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.journal_cheat_day_title),
                color = zoneColors.onGoldContainer,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
            )
            // Without canRemove there is no remove button at all, not just a disabled one. With
            // it, the button is disabled while pending.
            if (canRemove) {
                TextButton(
                    onClick = onRemove,
                    enabled = !pending,
                    contentPadding = PaddingValues(horizontal = LifeTrackSpacing.small),
                ) {
                    Text(
                        text = stringResource(R.string.journal_cheat_day_remove),
                        color = zoneColors.onGoldContainer,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
        // The mode is always described. An unrecognised or null mode falls back to the generic
        // line.
        Text(
            text = stringResource(cheatDayModeRes(mode)),
            color = zoneColors.onGoldContainer,
            style = MaterialTheme.typography.bodySmall,
        )
        // The schedule note is added only when the cheat day comes from the schedule, below the
        // mode description.
        if (fromSchedule) {
            Text(
                text = stringResource(R.string.journal_cheat_day_from_schedule),
                color = zoneColors.onGoldContainer,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Maps the cheat-day mode to its description; unknown or missing modes get the generic line. */
private fun cheatDayModeRes(mode: String?): Int = when (mode?.trim()?.lowercase()) {
    "plus_kcal" -> R.string.journal_cheat_day_plus
    "free" -> R.string.journal_cheat_day_free
    "maintenance" -> R.string.journal_cheat_day_maintenance
    else -> R.string.journal_cheat_day_generic
}

/**
 * Legend below the day's figures: the range's shift reasons, the BMR marker (or its unknown
 * variant) and, when known, the maintenance marker, all as muted text.
 */
@Composable
private fun CalorieRangeLegend(range: CalorieRange) {
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        // Each shift reason becomes one line, in the order the range lists them. An empty list
        // adds nothing.
        range.shiftReasons.forEach { reason ->
            Text(
                text = reason.label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The BMR line is always present, and a null BMR switches it to the unknown wording
        // instead of hiding it.
        val bmr = range.bmrKcal
        Text(
            text = if (bmr != null) {
                stringResource(R.string.calorie_range_marker_bmr, LifeTrackFormat.integer(bmr))
            } else {
                stringResource(R.string.calorie_range_marker_bmr_unknown)
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )

        // Unlike BMR, a missing maintenance value drops its line entirely.
        val tdee = range.maintenanceKcal
        if (tdee != null) {
            Text(
                text = stringResource(R.string.calorie_range_marker_maintenance, LifeTrackFormat.integer(tdee)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Diameter of the big calorie ring. */
private val RingSize = 156.dp

/**
 * One flank of the ring row: an optional tinted icon, the value in [accent] and its label
 * below. A missing value shows the unknown placeholder. The column is read out as a single
 * content description.
 */
@Composable
private fun SideFigure(
    value: Double?,
    label: String,
    accent: Color,
    modifier: Modifier = Modifier,
    iconRes: Int? = null,
) {
    // A non-null value is formatted as an integer, and null becomes the unknown placeholder. The
    // same text is reused for display and for the spoken description.
    val valueText = value?.let { LifeTrackFormat.integer(it) } ?: stringResource(R.string.journal_value_unknown)
    // Two different description strings are used so that a missing value is not read out as the
    // placeholder text. The known case takes both the value and the label, and the unknown case
    // takes only the label.
    val description = if (value == null) {
        stringResource(R.string.journal_side_figure_unknown_content_description, label)
    } else {
        stringResource(R.string.journal_side_figure_content_description, valueText, label)
    }
    // clearAndSetSemantics replaces the semantics of the icon and both texts, so the column is
    // announced once with the description above. The icon's null content description relies on
    // this.
    Column(
        modifier = modifier.clearAndSetSemantics { contentDescription = description },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        // Only the burned flank passes an icon. The right flank passes null, so nothing is
        // reserved and its value sits at the top of the column.
        if (iconRes != null) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                tint = accent,
                modifier = Modifier.size(18.dp),
            )
        }
        Text(
            text = valueText,
            color = accent,
            style = LifeTrackFigures.small,
            textAlign = TextAlign.Center,
        )
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * A macro row whose target is set manually: the macro label, the manual-target badge and
 * `current / goal` in the macro's colour, above a track filled up to the goal. [animate]
 * toggles the fill animation.
 */
@Composable
private fun ManualMacroBar(row: MacroRow, animate: Boolean) {
    val color = MaterialTheme.macroColors.of(row.macro)
    val name = stringResource(row.macro.labelRes)
    // A goal of zero or below counts as no goal. This switches the text to the current-only
    // wording and keeps the division below from running.
    val hasGoal = row.goal > 0.0
    // With a goal, the text reads current over goal in grams. Without one, only the current grams
    // are shown.
    val value = if (hasGoal) {
        stringResource(
            R.string.macro_bar_value,
            LifeTrackFormat.grams(row.current),
            LifeTrackFormat.grams(row.goal),
        )
    } else {
        stringResource(R.string.macro_bar_value_no_goal, LifeTrackFormat.grams(row.current))
    }
    // Share of the goal reached, capped at a full bar.
    val fraction by animateFloatAsState(
        targetValue = if (hasGoal) (row.current / row.goal).toFloat().coerceIn(0f, 1f) else 0f,
        animationSpec = tween(if (animate) BarAnimationMillis else 0),
        label = "manualMacroBarFraction",
    )
    // The spoken text joins the macro's description and the spoken manual-target note with a
    // comma, so the badge is announced even though the semantics of the children are cleared
    // below.
    val description = stringResource(R.string.macro_bar_content_description, name, value) +
        ", " + stringResource(R.string.targets_manual_spoken)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clearAndSetSemantics { contentDescription = description },
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = name,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            // A weight with fill = false lets the badge shrink into the leftover space without
            // being stretched to fill it.
            ManualTargetBadge(Modifier.weight(1f, fill = false))
            // The value text takes a full weight and is right-aligned, which pushes it to the end
            // of the row after the label and the badge.
            Text(
                text = value,
                color = color,
                style = LifeTrackFigures.small,
                textAlign = TextAlign.End,
                modifier = Modifier.weight(1f),
            )
        }
        // The track receives the animated fraction, not the raw ratio, so it fills gradually when
        // the values change.
        MacroTrack(
            fraction = fraction,
            color = color,
            modifier = Modifier.fillMaxWidth().height(MacroBarHeight),
        )
    }
}

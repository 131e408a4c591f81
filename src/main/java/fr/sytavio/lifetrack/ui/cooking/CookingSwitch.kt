/*
 * Renders a card where the user sets the nullable weighed-as state of a food entry and sees how
 * that choice relates to the nutrition sheet's own cooking state. CookingSwitch first derives an
 * optional conversion from the Cooking model's factor and sheet amount. It then stacks a title row
 * with SheetState, an optional GuessBlock, one chip per WeighedChoice entry, the conversion lines
 * and a series of Muted captions. Selection is hoisted: chips only report a value through
 * onValueChange, and the caller must pass it back as value before the check mark and captions
 * change.
 */
package fr.sytavio.lifetrack.ui.cooking

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.food.Cooking
import fr.sytavio.lifetrack.sync.food.CookingGuess
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * Weighed-as switch with the cooking-equivalence disclosure.
 *
 * When [cooking] carries a [fr.sytavio.lifetrack.sync.food.CookingGuess], this also renders the
 * guess badge, the supposed-state line, the density line and the confidence line in one outlined block.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CookingSwitch(
    cooking: Cooking,
    weighed: Double?,
    unit: FoodUnit,
    value: Boolean?,
    onValueChange: (Boolean?) -> Unit,
    modifier: Modifier = Modifier,
    countedKcal: Int? = null,
    enabled: Boolean = true,
    onDeclare: (() -> Unit)? = null,
    /** Portion-aware mode: omits the conversion line and shows the portion-framing note instead. */
    framedBySheetPortion: Boolean = false,
) {
    // Portion-aware mode drops the conversion line.
    val honestFactor = if (framedBySheetPortion) null else cooking.factorFor(value)
    // Sheet-side amount for the current weighed quantity and choice; it may be null, and a null
    // here suppresses the conversion line.
    val sheetGrams = cooking.sheetAmount(weighed, value)
    val weighedGrams = FoodMath.sanitizeQuantity(weighed)
    // The conversion exists only when a factor exists, is not exactly 1.0, and both the sanitized
    // weighed quantity and the sheet amount are non-null. For example, portion-aware mode gives a
    // null factor, and a factor of 1.0 means nothing to convert, so either case yields a null
    // conversion.
    val conversion = honestFactor?.takeIf { it != 1.0 }?.let { weighedGrams?.let { sheetGrams?.let { grams -> Conversion(weighedGrams, grams) } } }
    // Accessibility label narrated for the chip group.
    val groupLabel = stringResource(R.string.cooking_switch_group)
    // Outer card, clipped to the medium shape before the background is drawn so the fill follows
    // the rounded corners.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(MaterialTheme.shapes.medium)
                .background(MaterialTheme.colorScheme.surfaceContainer)
                .padding(LifeTrackSpacing.medium),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        // The title takes weight 1f, so the sheet-state text keeps its natural width at the
        // trailing edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(R.string.cooking_switch_title),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.weight(1f),
            )
            // Shows the sheet's state even when no conversion applies.
            SheetState(cooking)
        }

        // Guess framing — only while the cooking state is a guess.
        cooking.guess?.let { GuessBlock(it) }

        // The group is narrated as a whole while the chips stay separate nodes.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            modifier = Modifier.semantics(mergeDescendants = false) { contentDescription = groupLabel },
        ) {
            // A chip is selected when its value equals value, so a null value selects whichever
            // entry carries null, if one does.
            WeighedChoice.entries.forEach { choice ->
                val selected = choice.value == value
                // Clicking the already selected chip sends the same value again rather than
                // clearing it.
                FilterChip(
                    selected = selected,
                    onClick = { onValueChange(choice.value) },
                    label = { Text(stringResource(choice.labelRes)) },
                    leadingIcon = if (selected) { { Icon(Icons.Rounded.Check, contentDescription = null) } } else null,
                    enabled = enabled,
                )
            }
        }

        // Shown only when a conversion applies.
        conversion?.let { c ->
            Text(
                text =
                    stringResource(
                        R.string.cooking_conversion_line,
                        cookingAmountLabel(c.weighed, unit, value == true),
                        cookingAmountLabel(c.sheet, unit, cooking.valuesAreCooked == true),
                    ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // Nested inside the conversion block, so countedKcal is hidden whenever no conversion
            // applies, even if the caller passes it.
            countedKcal?.let {
                Text(
                    text = stringResource(R.string.cooking_conversion_counted, LifeTrackFormat.integer(it)),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Yield provenance, when both the label and its source are known.
            val yieldLabel = cooking.yieldLabel
            val yieldSource = cooking.yieldSource
            // Provenance needs both parts; a label without a source, or a source without a label,
            // shows nothing.
            if (yieldLabel != null && yieldSource != null) {
                Muted(
                    stringResource(
                        R.string.cooking_conversion_using,
                        yieldLabel,
                        stringResource(yieldSource.labelRes()),
                    ),
                )
            }
        }

        // Portion-aware mode shows the portion-framing note in place of the same-state note.
        if (framedBySheetPortion) {
            // Portion framing and the same-state note are mutually exclusive, and the portion note
            // wins when both would apply.
            Muted(stringResource(R.string.cooking_portion_frame))
        } else if (cooking.isSameState(value)) {
            Muted(stringResource(R.string.cooking_conversion_same_state))
        }
        // The reason line is shown in both modes, whenever the model returns a reason for the
        // current value.
        cooking.reasonFor(value)?.let { Muted(stringResource(it.labelRes())) }
        // Unset hint only while no choice has been made.
        if (value == null) Muted(stringResource(R.string.cooking_switch_unset_hint))
        // Always rendered: the model's own notice replaces the default text when it is non-null.
        Muted(cooking.notice ?: stringResource(R.string.cooking_notice))

        // Declare affordance, below the notice.
        onDeclare?.let {
            // Rendered only when onDeclare is supplied; the label becomes the edit variant once
            // valuesAreCooked is non-null.
            TextButton(onClick = it, enabled = enabled) {
                Text(
                    stringResource(
                        if (cooking.valuesAreCooked == null) R.string.cooking_declare_open
                        else R.string.cooking_declare_edit,
                    ),
                )
            }
        }
    }
}

/** The sheet-state label, followed by its source when one is known. */
@Composable
private fun SheetState(cooking: Cooking) {
    // The label is always shown, and the source suffix is added only when stateSource is non-null.
    val label = cooking.sheetStateLabel()
    val source = cooking.stateSource
    val text = if (source == null) {
        label
    } else {
        // Formats label and source together through one string resource so translations control
        // their order.
        stringResource(R.string.cooking_sheet_line, label, stringResource(source.labelRes()))
    }
    Text(text = text, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * The guess framing block — guess badge, supposed-state line, density line and confidence line.
 */
@Composable
private fun GuessBlock(guess: CookingGuess) {
    // Outlined with a thin border and tighter spacing so the guess framing reads as a separate
    // block inside the card.
    Column(
        modifier = Modifier.fillMaxWidth().border(1.dp, MaterialTheme.colorScheme.outlineVariant, MaterialTheme.shapes.small).padding(LifeTrackSpacing.small),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        // The badge and the supposed-state text share one row, centred vertically.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
            Text(
                text = stringResource(R.string.cooking_guess_badge),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The supposed state comes from the guess's own valuesAreCooked, not from the user's
            // choice.
            Text(
                text = stringResource(R.string.cooking_guess_supposed, guessStateLabel(guess.valuesAreCooked)),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
        // The density line is omitted when the guess has no density label.
        guess.densityLabel()?.let { Muted(it) }
        // A null confidence label falls back to the generic low-confidence text, so this line
        // always appears.
        Muted(guess.confidenceLabel ?: stringResource(R.string.cooking_guess_low_confidence))
    }
}

/**
 * A muted caption line.
 */
@Composable
fun Muted(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Shared caption style for every secondary line in this card; the caller's modifier is applied
    // to the text.
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = modifier,
    )
}

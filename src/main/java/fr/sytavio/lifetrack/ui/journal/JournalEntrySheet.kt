/*
 * Renders the modal bottom sheet for editing one journal entry, drawn entirely from a single
 * EntryEdit value. Every user action is handed straight out through the callbacks; the only local
 * state is sheet, scroll and focus state. JournalEntrySheet stacks the sections top to bottom and
 * delegates each to a private composable. The quantity area switches between a stepper and a typed
 * field on edit.typing, and each macro line switches between read-only text and a text field on
 * edit.isEditable. Most controls are disabled while edit.saving is true, and Save follows
 * edit.canSave.
 */
package fr.sytavio.lifetrack.ui.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.journal.EntryMacro
import fr.sytavio.lifetrack.data.journal.EntrySource
import fr.sytavio.lifetrack.sync.food.FoodPortion
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.QuantityStep
import fr.sytavio.lifetrack.ui.components.FoodThumbnail
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.QuantityStepper
import fr.sytavio.lifetrack.ui.cooking.weighedStateLabel
import fr.sytavio.lifetrack.ui.foods.fieldText
import fr.sytavio.lifetrack.ui.foods.formatAmount
import fr.sytavio.lifetrack.ui.nutriscore.NutriScoreBadgeDefaults
import fr.sytavio.lifetrack.ui.nutriscore.NutriScoreSection
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.Macro
import fr.sytavio.lifetrack.ui.theme.macroColors

/**
 * The edit sheet for a journal entry: header, quantity stepper or typed field
 * with a kcal estimate, unit choices, the weighed state, the macro table, the
 * values notice, the NutriScore section and a meal mover.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun JournalEntrySheet(
    edit: EntryEdit,
    onQuantityChange: (Double) -> Unit,
    onQuantityTap: () -> Unit,
    onQuantityTyped: (String) -> Unit,
    onQuantityCommit: () -> Unit,
    onMealChange: (Meal) -> Unit,
    onPortionChange: (FoodPortion?) -> Unit,
    onMacroTyped: (EntryMacro, String) -> Unit,
    onSave: () -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded opens the sheet straight to full height instead of stopping halfway,
    // so the long form and its bottom buttons are reachable at once.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The entry holds the fixed food details shown in the header, while edit carries the values
    // being changed.
    val entry = edit.entry
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        // The content scrolls because it can be taller than the screen. Navigation-bar and
        // keyboard padding sit inside the scrolling column, so the last buttons can be scrolled
        // above the system bar and the on-screen keyboard.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = LifeTrackSpacing.gutter,
                    end = LifeTrackSpacing.gutter,
                    bottom = LifeTrackSpacing.extraLarge,
                )
                .navigationBarsPadding()
                .imePadding(),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
            ) {
                // The description uses the entry's own alt text first. With no alt text but an
                // image URL it falls back to a generic description. With neither, it is null,
                // which marks the glyph-only thumbnail as decorative for accessibility services.
                FoodThumbnail(
                    imageUrl = entry.imageUrl,
                    glyphRes = entry.imageKind.glyphRes(),
                    size = 64.dp,
                    shape = MaterialTheme.shapes.medium,
                    contentDescription = entry.imageAlt
                        ?: entry.imageUrl?.let {
                            stringResource(R.string.food_image_content_description)
                        },
                )
                // The weight lets the name column take the width left beside the 64 dp thumbnail,
                // so long names wrap to two lines and then ellipsize instead of pushing the row
                // wider.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
                ) {
                    Text(
                        text = entry.name,
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Both null and blank brands are skipped, so an empty string never leaves a
                    // gap under the name.
                    if (!entry.brand.isNullOrBlank()) {
                        Text(
                            text = entry.brand,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            // Attribution text appears only when the entry carries one.
            entry.attribution?.let { attribution ->
                Text(
                    text = attribution,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                Text(
                    text = stringResource(R.string.journal_sheet_quantity),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                // The estimate is a composable lambda so the same kcal line can be placed in both
                // quantity layouts with a different modifier: plain under the typed field, or
                // weighted to fill the row beside the stepper. It draws nothing unless
                // edit.values.derived is true.
                val estimate: @Composable (Modifier) -> Unit = { estimateModifier ->
                    if (edit.values.derived) {
                        Text(
                            text = stringResource(
                                R.string.journal_sheet_estimate,
                                LifeTrackFormat.integer(edit.estimatedKcal),
                            ),
                            modifier = estimateModifier,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // In typing mode the stepper and its hint are replaced by a focused text field,
                // and the estimate moves below that field.
                if (edit.typing) {
                    ExactQuantityField(edit = edit, onTyped = onQuantityTyped, onCommit = onQuantityCommit)
                    estimate(Modifier)
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
                    ) {
                        // The step size and range both come from the current unit. The step label
                        // is built from the step amount rather than the quantity, so its wording
                        // agrees with the size of one step, not with the total.
                        QuantityStepper(
                            value = edit.quantity,
                            onValueChange = onQuantityChange,
                            step = QuantityStep.of(edit.unit),
                            range = QuantityStep.rangeOf(edit.unit),
                            unit = unitLabel(edit.unit, edit.quantity, edit.portion?.measureName),
                            stepUnit = unitLabel(
                                edit.unit,
                                QuantityStep.of(edit.unit),
                                edit.portion?.measureName,
                            ),
                            enabled = !edit.saving,
                            onValueClick = onQuantityTap,
                        )
                        // Modifier.weight is only available inside a Row scope, which is why the
                        // caller supplies the modifier rather than the lambda building it.
                        estimate(Modifier.weight(1f))
                    }
                    // The hint appears only in stepper mode; tapping the value calls
                    // onQuantityTap.
                    Text(
                        text = stringResource(R.string.journal_sheet_quantity_hint),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The converted portion amount is shown under both quantity layouts, because it
                // depends only on the effective quantity and the chosen portion.
                PortionAmount(edit)
            }

            // Unit chips come before the weighed state and the macros, so a change of portion is
            // made next to the quantity it affects.
            UnitChoices(edit = edit, onPortionChange = onPortionChange)
            WeighedState(edit)
            EntryMacroTable(
                edit = edit,
                onMacroTyped = onMacroTyped,
            )
            // The notice sits under the macro table and explains where the values shown above it
            // come from.
            ValuesNotice(edit)

            // The NutriScore section is omitted entirely for entries without a score.
            edit.entry.nutriscore?.let { nutriscore ->
                NutriScoreSection(
                    score = nutriscore,
                    badgeSize = NutriScoreBadgeDefaults.compact,
                )
            }

            // The meal chips are disabled during a save, so the entry's meal cannot change
            // mid-save.
            MealMover(
                selected = edit.meal,
                enabled = !edit.saving,
                onSelect = onMealChange,
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            ) {
                // Delete is blocked only by saving, while Save depends on edit.canSave, which
                // EntryEdit computes from its own state.
                TextButton(
                    onClick = onDelete,
                    enabled = !edit.saving,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
                ) {
                    Text(text = stringResource(R.string.journal_entry_delete))
                }
                Button(
                    onClick = onSave,
                    enabled = edit.canSave,
                    modifier = Modifier.weight(1f),
                ) {
                    Text(text = stringResource(R.string.journal_sheet_save))
                }
            }
        }
    }
}

@Composable
private fun WeighedState(edit: EntryEdit) {
    // An entry with no cooked or raw flag has no weighed state, so the whole section returns
    // before drawing anything.
    val cooked = edit.entry.quantityIsCooked ?: return
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Text(
            text = stringResource(R.string.cooking_entry_title),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        // A stored portion label takes precedence; otherwise the text is derived from the cooked
        // flag alone.
        Text(
            text = edit.entry.portionLabel ?: weighedStateLabel(cooked),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            text = stringResource(R.string.cooking_entry_frozen),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun EntryMacroTable(
    edit: EntryEdit,
    onMacroTyped: (EntryMacro, String) -> Unit,
) {
    // One local reference keeps the eight lines below reading from the same macro snapshot.
    val macros = edit.macros
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Text(
            text = stringResource(R.string.journal_sheet_macros),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        // Energy uses named arguments because it is the only line with its own display string,
        // kcal colour and kcal suffix. The other lines pass their arguments in parameter order:
        // edit, macro, label, value, display, then an optional colour.
        MacroLine(
            edit = edit,
            macro = EntryMacro.KCAL,
            label = stringResource(R.string.journal_macro_energy),
            value = macros.kcal,
            display = stringResource(R.string.journal_sheet_macro_kcal, LifeTrackFormat.integer(macros.kcal)),
            color = MaterialTheme.macroColors.kcal,
            suffix = stringResource(R.string.journal_sheet_suffix_kcal),
            onTyped = onMacroTyped,
        )
        MacroLine(edit, EntryMacro.PROTEIN, stringResource(Macro.PROTEIN.labelRes), macros.proteinG, macros.proteinG.grams(), MaterialTheme.macroColors.of(Macro.PROTEIN), onTyped = onMacroTyped)
        MacroLine(edit, EntryMacro.CARBS, stringResource(Macro.CARBS.labelRes), macros.carbsG, macros.carbsG.grams(), MaterialTheme.macroColors.of(Macro.CARBS), onTyped = onMacroTyped)
        // Sugar and saturated fat pass no colour, so they take the default onSurface, unlike the
        // themed main macros.
        MacroLine(edit, EntryMacro.SUGAR, stringResource(R.string.journal_macro_sugar), macros.sugarG, macros.sugarG.grams(), onTyped = onMacroTyped)
        MacroLine(edit, EntryMacro.FAT, stringResource(Macro.FAT.labelRes), macros.fatG, macros.fatG.grams(), MaterialTheme.macroColors.of(Macro.FAT), onTyped = onMacroTyped)
        MacroLine(edit, EntryMacro.SAT_FAT, stringResource(R.string.journal_macro_sat_fat), macros.satFatG, macros.satFatG.grams(), onTyped = onMacroTyped)
        MacroLine(edit, EntryMacro.FIBER, stringResource(Macro.FIBER.labelRes), macros.fiberG, macros.fiberG.grams(), MaterialTheme.macroColors.of(Macro.FIBER), onTyped = onMacroTyped)
        // Sodium is stored in milligrams, so it uses the integer milligram display and an mg
        // suffix in place of the default grams suffix.
        MacroLine(
            edit,
            EntryMacro.SODIUM,
            stringResource(R.string.journal_macro_sodium),
            macros.sodiumMg,
            macros.sodiumMg.milligrams(),
            suffix = stringResource(R.string.journal_sheet_suffix_mg),
            onTyped = onMacroTyped,
        )
        // The pending note is appended under the table only while EntryEdit reports the macros as
        // not yet settled.
        if (edit.macrosArePending)
            Text(
                text = stringResource(R.string.journal_sheet_macros_pending),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
    }
}

/**
 * Draws one label and value row, either as read-only formatted text or as an inline editable
 * field, depending on EntryEdit. The default suffix is grams, so only energy and sodium override
 * it.
 */
@Composable
private fun MacroLine(
    edit: EntryEdit,
    macro: EntryMacro,
    label: String,
    value: Double?,
    display: String,
    color: Color = MaterialTheme.colorScheme.onSurface,
    suffix: String = stringResource(R.string.journal_sheet_suffix_g),
    onTyped: (EntryMacro, String) -> Unit,
) {
    // In the read-only branch only the preformatted display string is shown. The raw value is used
    // only to seed the text field, and the early return skips the editable row.
    if (!edit.isEditable(macro)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            Text(text = label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            Text(text = display, color = color, style = LifeTrackFigures.small)
        }
        return
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        Text(text = label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        // Whether to flag the field comes from EntryEdit, so the decision about when to show an
        // error stays out of the UI.
        val invalid = edit.showsMacroError(macro)
        // Text being typed, held by EntryEdit, wins over the stored number. The field therefore
        // shows exactly what the user entered instead of re-deriving it from the parsed value on
        // every recomposition.
        OutlinedTextField(
            value = edit.macroText(macro) ?: value.fieldText(),
            onValueChange = { candidate -> onTyped(macro, candidate) },
            modifier = Modifier.width(MACRO_FIELD_WIDTH),
            enabled = !edit.saving,
            suffix = { Text(text = suffix) },
            isError = invalid,
            supportingText = if (invalid) ({
                // Energy gets a "required" message while every other macro gets the generic
                // invalid message.
                Text(
                    text = stringResource(
                        if (macro == EntryMacro.KCAL) R.string.journal_sheet_macro_kcal_required
                        else R.string.journal_sheet_macro_invalid,
                    ),
                )
            }) else null,
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
                imeAction = ImeAction.Next,
            ),
        )
    }
}

@Composable
private fun ValuesNotice(edit: EntryEdit) {
    val values = edit.values
    // An explicit notice overrides the per-source default. As a when expression, it must cover
    // every EntrySource value, so adding a new source fails to compile until a text is chosen
    // here.
    val notice = values.notice ?: when (values.source) {
        EntrySource.FOOD_ITEM -> stringResource(R.string.journal_sheet_values_food_item)
        EntrySource.RECIPE -> stringResource(R.string.journal_sheet_values_recipe)
        EntrySource.FREE -> stringResource(R.string.journal_sheet_values_free)
    }
    Text(
        text = notice,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
private fun UnitChoices(
    edit: EntryEdit,
    onPortionChange: (FoodPortion?) -> Unit,
) {
    // With no unit choices the section, including its title, is not drawn at all.
    val options = edit.unitChoices
    if (options.isEmpty()) return

    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        Text(
            text = stringResource(R.string.journal_sheet_unit),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
            // A declared portion chip is selected when its unit matches the current portion's
            // unit; the undeclared base-unit chip is selected when there is no portion. A click
            // passes the option itself only if it is declared, otherwise null, so picking the base
            // unit clears the portion.
            options.forEach { option ->
                val selected = if (option.isDeclared) edit.portion?.unit == option.unit
                    else edit.portion == null
                FilterChip(
                    selected = selected,
                    onClick = { onPortionChange(option.takeIf(FoodPortion::isDeclared)) },
                    label = { Text(text = option.displayLabel ?: unitLabel(option.unit, 1.0)) },
                    enabled = !edit.saving,
                )
            }
        }
    }
}


@Composable
private fun PortionAmount(edit: EntryEdit) {
    // Nothing is shown while the base unit is in use, since no conversion is needed.
    val portion = edit.portion ?: return
    // The base unit from the computed values is preferred, falling back to the entry's stored unit
    // when the values do not name one.
    val baseUnit = edit.values.baseUnit ?: edit.entry.unit
    // The portion converts the effective quantity into the base unit. That amount drives both the
    // number and the unit wording, so plural forms follow the converted amount.
    val amount = portion.amountFor(edit.effectiveQuantity)
    Text(
        text = stringResource(
            R.string.journal_sheet_portion_amount,
            formatAmount(amount),
            unitLabel(baseUnit, amount),
        ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * A missing value renders the "unknown" text instead of zero, so absent data is distinguishable
 * from a real 0 g.
 */
@Composable
private fun Double?.grams(): String =
    this?.let { stringResource(R.string.journal_sheet_macro_grams, LifeTrackFormat.grams(it)) }
        ?: stringResource(R.string.journal_sheet_macro_unknown)

/**
 * Milligrams are formatted as an integer, unlike grams, which use the gram formatter.
 */
@Composable
private fun Double?.milligrams(): String =
    this?.let { stringResource(R.string.journal_sheet_macro_mg, LifeTrackFormat.integer(it)) }
        ?: stringResource(R.string.journal_sheet_macro_unknown)

/**
 * A focused numeric field for typing the exact quantity, committed with the
 * keyboard's done action or the button beside it.
 */
@Composable
private fun ExactQuantityField(
    edit: EntryEdit,
    onTyped: (String) -> Unit,
    onCommit: () -> Unit,
) {
    // The requester is remembered so the same instance stays attached to the field across
    // recompositions.
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, this runs once each time the field enters composition. Waiting one frame lets
    // the focusRequester modifier attach first, because requesting focus through an unattached
    // FocusRequester throws. runCatching drops that failure instead of crashing the sheet.
    LaunchedEffect(Unit) {
        withFrameNanos { }
        runCatching { focusRequester.requestFocus() }
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        // A null typed text shows as an empty field.
        OutlinedTextField(
            value = edit.typed.orEmpty(),
            onValueChange = onTyped,
            modifier = Modifier
                .weight(1f)
                .focusRequester(focusRequester),
            enabled = !edit.saving,
            singleLine = true,
            suffix = { Text(text = unitLabel(edit.unit, edit.effectiveQuantity, edit.portion?.measureName)) },
            isError = edit.showsTypedError,
            supportingText = if (edit.showsTypedError) ({
                Text(text = stringResource(R.string.journal_sheet_quantity_invalid))
            }) else null,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(onDone = { onCommit() }),
        )
        // OK is enabled only while the typed text parses to a number, whereas the keyboard's Done
        // action calls onCommit directly.
        TextButton(onClick = onCommit, enabled = edit.parsedTyped != null) {
            Text(text = stringResource(R.string.journal_sheet_quantity_ok))
        }
    }
}

/** Chips that move the entry to another meal. */
@Composable
private fun MealMover(
    selected: Meal,
    enabled: Boolean,
    onSelect: (Meal) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        Text(
            text = stringResource(R.string.journal_sheet_meal),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
            // Meal.entries yields every Meal value in declaration order, one chip each. Only the
            // selected chip gets the check icon, sized to the standard filter chip icon.
            Meal.entries.forEach { option ->
                FilterChip(
                    selected = option == selected,
                    onClick = { onSelect(option) },
                    enabled = enabled,
                    label = { Text(text = option.journalLabel()) },
                    leadingIcon = if (option == selected) { { Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(FilterChipDefaults.IconSize)) } } else null,
                )
            }
        }
    }
}

/**
 * A fixed width keeps every macro field lined up in one column whatever the length of its label.
 */
private val MACRO_FIELD_WIDTH = 148.dp

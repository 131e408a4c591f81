package fr.sytavio.lifetrack.ui.foods

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.Nutrients
import fr.sytavio.lifetrack.ui.components.FoodThumbnail
import fr.sytavio.lifetrack.ui.cooking.CookingSwitch
import fr.sytavio.lifetrack.ui.cooking.PreparedValuesNotice
import fr.sytavio.lifetrack.ui.nutriscore.NutriScoreBadgeDefaults
import fr.sytavio.lifetrack.ui.nutriscore.NutriScoreSection
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.Macro
import fr.sytavio.lifetrack.ui.theme.macroColors

/**
 * The portion picker in a modal bottom sheet, built from a [PortionSheet] plus the shared
 * [FoodsActions].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PortionSheetHost(sheet: PortionSheet, actions: FoodsActions) {
    // Without the half-height stop, the sheet opens fully expanded and a drag down dismisses it.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Dismissal is only reported through onDismissSheet; the caller decides when the sheet leaves
    // composition.
    ModalBottomSheet(
        onDismissRequest = actions.onDismissSheet,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        PortionSheetContent(sheet = sheet, actions = actions)
    }
}

/**
 * The portion picker content: meal (logging only), portion chips/amount, scaled macros, and the
 * add button.
 */
@Composable
fun PortionSheetContent(sheet: PortionSheet, actions: FoodsActions, modifier: Modifier = Modifier) {
    // Scroll comes before the paddings, so the gutter and bottom space scroll with the content.
    // The navigation bar inset is applied first and consumed, so imePadding adds only the part of
    // the keyboard that extends beyond it. This keeps the amount field and the add button above
    // the keyboard.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = LifeTrackSpacing.gutter)
                .padding(bottom = LifeTrackSpacing.extraLarge)
                .navigationBarsPadding()
                .imePadding(),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large),
    ) {
        ProductHeader(sheet.product)
        // The caveat shows only when there are portion choices and none of them is a serving or a
        // package. With no choices at all it stays hidden.
        PreparedValuesNotice(
            cooking = sheet.cooking,
            showsServingCaveat = sheet.choices.isNotEmpty() &&
                sheet.choices.none { it.portion.isServing() || it.portion.isPackage() },
        )
        // Ingredients are added to a recipe rather than logged, so they have no meal. The button
        // label switches for the same reason.
        if (!sheet.isIngredient) MealPicker(selected = sheet.meal, onSelect = actions.onMealChange)
        AmountRow(sheet = sheet, actions = actions)
        if (sheet.choices.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                Text(
                    stringResource(R.string.foods_portions_label),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Chips wrap onto new lines when there are too many choices for one row.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                    sheet.choices.forEach { choice ->
                        FilterChip(
                            selected = sheet.isSelected(choice),
                            onClick = { actions.onPickPortion(choice) },
                            label = { Text(frenchLabel(choice, sheet.unit)) },
                        )
                    }
                }
            }
        }
        // Measures are offered for any product linked to a food item, custom or not.
        if (sheet.product.foodItemId != null) {
            // Disabled while submitting so the measure screen cannot open mid-log.
            TextButton(
                onClick = actions.onOpenMeasure,
                enabled = !sheet.submitting,
            ) {
                Text(
                    stringResource(
                        if (sheet.hasMeasures) R.string.measure_manage else R.string.measure_open,
                    ),
                )
            }
        }
        // The switch needs all three conditions, so an incomplete product never offers it even
        // when cooking data exists. The null check also lets cooking be passed as non-null.
        if (sheet.showsCookingSwitch && sheet.cooking != null && sheet.product.isComplete) {
            CookingSwitch(
                cooking = sheet.cooking,
                amount = sheet.amount,
                unit = sheet.unit,
                cooked = sheet.weighedCooked,
                onCookedChange = actions.onWeighedStateChange,
                kcal = sheet.kcal,
                enabled = !sheet.submitting,
                // Declaring is offered only for a linked product.
                onDeclare = if (sheet.product.foodItemId != null) actions.onOpenCookingDeclare else null,
                declareFrames = sheet.portionFramesSheet,
            )
        }
        MacroSummary(nutrients = sheet.nutrients)
        sheet.product.nutriscore?.let {
            NutriScoreSection(
                result = it,
                badgeStyle = NutriScoreBadgeDefaults.compact,
            )
        }
        // Tell the user the product is incomplete.
        if (!sheet.product.isComplete) {
            Text(
                stringResource(R.string.food_incomplete),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
        // Enablement comes entirely from canSubmit. While submitting, the spinner is placed before
        // the label in the same button.
        Button(
            onClick = actions.onConfirmLog,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            enabled = sheet.canSubmit,
            contentPadding = ButtonDefaults.ButtonWithIconContentPadding,
        ) {
            // The spacer exists only alongside the spinner, so the idle label stays centred.
            if (sheet.submitting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp,
                    color = MaterialTheme.colorScheme.onPrimary,
                )
                Spacer(Modifier.width(LifeTrackSpacing.medium))
            }
            Text(
                stringResource(
                    if (sheet.isIngredient) R.string.recipes_ingredient_add else R.string.food_add,
                ),
                style = MaterialTheme.typography.titleMedium,
            )
        }

        // Each of these two rows decides its own visibility, so an Open Food Facts product shows
        // both the not-editable note and the attribution line.
        OwnershipRow(product = sheet.product, actions = actions)
        OpenFoodFactsAttribution(product = sheet.product)
    }
}

/** Edit and delete controls, shown only for the user's own custom foods. */
@Composable
private fun OwnershipRow(product: FoodProduct, actions: FoodsActions) {
    // Foods the user does not own get no controls. Of those, only Open Food Facts products show a
    // note explaining why.
    if (!product.isOwnCustomFood) {
        // Open Food Facts products can't be edited or deleted from here.
        if (product.requiresOpenFoodFactsAttribution) {
            Text(stringResource(R.string.foods_custom_off_not_editable), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        return
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OutlinedButton(onClick = { actions.onEditCustomFood(product) }) {
          Text(stringResource(R.string.foods_custom_edit))
        }
        TextButton(
            onClick = { actions.onDeleteCustomFood(product) },
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
        ) {
            Text(stringResource(R.string.foods_custom_delete))
        }
    }
}

/** Confirms custom-food deletion; warns when the food is still used by entries. */
@Composable
fun DeleteFoodDialog(pending: PendingDeletion, busy: Boolean, actions: FoodsActions) {
  AlertDialog(
    onDismissRequest = actions.onDismissDeleteCustomFood,
    confirmButton = {
      Button(
        onClick = actions.onConfirmDeleteCustomFood,
        enabled = !busy,
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error, contentColor = MaterialTheme.colorScheme.onError),
      ) { Text(stringResource(if (pending.detach) R.string.foods_custom_delete_anyway else R.string.foods_custom_delete)) }
    },
    dismissButton = {
      TextButton(onClick = actions.onDismissDeleteCustomFood) { Text(stringResource(R.string.cancel)) }
    },
    title = { Text(stringResource(R.string.foods_custom_delete_title, pending.product.name)) },
    text = {
      if (pending.detach) {
        // The count appears twice: the first selects the plural form and the second fills the
        // number in the text.
        Text(pluralStringResource(R.plurals.foods_custom_delete_still_used, pending.linkedEntries, pending.linkedEntries))
      } else {
        Text(stringResource(R.string.foods_custom_delete_body))
      }
    },
  )
}

@Composable
private fun ProductHeader(product: FoodProduct) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The size is an Int converted to dp inside ProductImage, so 72 means 72.dp.
        ProductImage(product = product, size = 72)
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(
                product.name,
                style = MaterialTheme.typography.titleLarge,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank brand is skipped, not shown as an empty line.
            product.brand?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // No per-100 line is shown when kcal100 is unknown.
            product.kcal100?.let {
                Text(
                    per100Label(kcal100 = it, unit = product.unit),
                    style = LifeTrackFigures.small,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** The product photo. */
@Composable
private fun ProductImage(product: FoodProduct, size: Int) {
    FoodThumbnail(
        product.imageUrl,
        shape = MaterialTheme.shapes.medium,
        size = size.dp,
        contentDescription = product.imageUrl?.let { stringResource(R.string.foods_sheet_image, product.name) },
    )
}

/** Meal chips in a wrapping row; the selected one shows a check. */
@Composable
fun MealPicker(selected: Meal, onSelect: (Meal) -> Unit, modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        Text(stringResource(R.string.food_meal_label), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
            // Chips follow the declaration order of Meal.
            Meal.entries.forEach { meal ->
                FilterChip(
                    selected = meal == selected,
                    onClick = { onSelect(meal) },
                    label = { Text(frenchLabel(meal)) },
                    leadingIcon = if (meal == selected) {
                        { Icon(Icons.Filled.Check, contentDescription = null) }
                    } else {
                        null
                    },
                )
            }
        }
    }
}

/** The amount field plus the live kcal total. */
@Composable
private fun AmountRow(sheet: PortionSheet, actions: FoodsActions) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = sheet.amountText,
            onValueChange = actions.onAmountChange,
            modifier = Modifier.width(160.dp),
            singleLine = true,
            label = { Text(stringResource(R.string.food_quantity_label)) },
            suffix = { Text(frenchLabel(sheet.unit)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
            isError = sheet.showsAmountError,
            supportingText = if (sheet.showsAmountError) {
                { Text(stringResource(R.string.food_quantity_invalid, frenchLabel(sheet.unit))) }
            } else {
                null
            },
        )
        Spacer(Modifier.width(LifeTrackSpacing.large))
        Text(
            kcalLabel(sheet.kcal),
            style = LifeTrackFigures.large,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.macroColors.kcal,
            modifier = Modifier.weight(1f),
        )
    }
}

/** Fat · protein · carbs · fibre for the current amount, macro-coloured. */
@Composable
private fun MacroSummary(nutrients: Nutrients, modifier: Modifier = Modifier) {
    // Values may be null for a macro the product does not declare; macroValue handles that.
    val values = mapOf(
        Macro.FAT to nutrients.fatG,
        Macro.PROTEIN to nutrients.proteinG,
        Macro.CARBS to nutrients.carbsG,
        Macro.FIBER to nutrients.fiberG,
    )
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(MaterialTheme.shapes.medium)
                .background(MaterialTheme.colorScheme.surfaceContainer)
                .padding(LifeTrackSpacing.medium),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // Cells follow the declaration order of Macro.entries, not the map order. A Macro missing
        // from the map reaches macroValue as null instead of failing.
        Macro.entries.forEach { macro -> MacroCell(macro = macro, grams = values[macro]) }
    }
}

@Composable
private fun MacroCell(macro: Macro, grams: Double?) {
    val color = MaterialTheme.macroColors.of(macro)
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(macroValue(grams), style = LifeTrackFigures.small, color = color)
        Text(stringResource(macro.labelRes), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** The discreet provenance line, shown only for products that require Open Food Facts attribution. */
@Composable
fun OpenFoodFactsAttribution(product: FoodProduct, modifier: Modifier = Modifier) {
    // Returns before emitting anything, so the column adds no spacing for products without
    // attribution.
    if (!product.requiresOpenFoodFactsAttribution) return
    Text(
        stringResource(R.string.food_attribution),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = modifier,
    )
}

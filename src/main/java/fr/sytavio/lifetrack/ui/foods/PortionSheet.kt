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
import fr.sytavio.lifetrack.sync.food.Cooking
import fr.sytavio.lifetrack.sync.food.FoodLogRequest
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.FoodPortions
import fr.sytavio.lifetrack.sync.food.FoodPortionsBlock
import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.Nutrients
import fr.sytavio.lifetrack.sync.food.PortionChoice
import fr.sytavio.lifetrack.ui.components.FoodThumbnail
import fr.sytavio.lifetrack.ui.cooking.CookingSwitch
import fr.sytavio.lifetrack.ui.cooking.PreparedValuesNotice
import fr.sytavio.lifetrack.ui.nutriscore.NutriScoreBadgeDefaults
import fr.sytavio.lifetrack.ui.nutriscore.NutriScoreSection
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.Macro
import fr.sytavio.lifetrack.ui.theme.macroColors
import java.time.Instant

/**
 * The amount dialog state: the product, the chosen portion, the meal, the shared idempotency
 * key, and the quantity field (a draft, parsed and reused for the request).
 */
data class PortionSheet(
    val product: FoodProduct,
    val amountText: String,
    val choice: PortionChoice? = null,
    val meal: Meal,
    val eatenAt: Instant,
    val idempotencyKey: String,
    val submitting: Boolean = false,
    /** The raw/cooked switch state: true means weighed cooked, null means unset. */
    val weighedCooked: Boolean? = null,
    /** Where the picked food goes — see [FoodPurpose]. */
    val purpose: FoodPurpose = FoodPurpose.JOURNAL,
) {
    val unit: FoodUnit get() = product.unit

    /** Opened for a recipe's ingredient reference rather than a journal entry. */
    val isIngredient: Boolean get() = purpose == FoodPurpose.RECIPE_INGREDIENT

    /** The quantity typed, or null while the draft does not parse. */
    val amount: Double? get() = FoodMath.parseQuantity(amountText)

    /** Amount for the live kcal/macros: the parsed value, or 0 while it does not parse. */
    val effectiveAmount: Double get() = amount ?: 0.0

    /** The product's raw/cooked conversion data, if any. */
    val cooking: Cooking? get() = product.cooking

    /** The switch is part of the form only when the cooking data is relevant. */
    val showsCookingSwitch: Boolean get() = cooking?.isRelevant == true

    /**
     * The chosen portion, or null when the amount no longer matches that chip's quantity
     * (a hand-edited draft, a half-typed field).
     */
    val sentPortion: PortionChoice?
        get() = choice?.takeIf { FoodMath.sameQuantity(it.amount, effectiveAmount) }

    /**
     * True when the sent portion needs the sheet frame and the cooking data converts that
     * frame for the current switch state.
     */
    val portionFramesSheet: Boolean
        get() {
            // A hand-edited amount drops the chip, so no portion framing applies.
            val sent = sentPortion ?: return false
            if (!sent.portion.needsSheetFrame) return false
            return cooking?.convertsSheetFrame(weighedCooked) == true
        }

    /**
     * The amount the entry counts for the nutrients: the entered amount when the portion
     * frames the sheet, otherwise converted through the cooking data when possible.
     */
    val countedAmount: Double
        get() = when {
            // Here the entered amount counts as is. Otherwise, missing cooking data or a null
            // sheetAmount falls back to the entered amount.
            portionFramesSheet -> effectiveAmount
            else -> cooking?.sheetAmount(effectiveAmount, weighedCooked) ?: effectiveAmount
        }

    /** Live totals for the counted amount. */
    val nutrients: Nutrients get() = FoodMath.nutrientsFor(product, countedAmount)

    /** Rounded kcal of the totals. */
    val kcal: Int get() = FoodMath.roundKcal(nutrients.kcal)

    /** Quick portion chips. */
    val choices: List<PortionChoice> get() = FoodPortions.quickChoices(product)

    /** True when the product declares at least one measure: the guidance line shows. */
    val hasMeasures: Boolean get() = FoodPortions.measures(product).isNotEmpty()

    /** True once something was typed that still does not parse (drives the field error). */
    val showsAmountError: Boolean get() = amountText.isNotBlank() && amount == null

    /**
     * A parsing amount is not enough, because an incomplete product also blocks submit.
     */
    val canSubmit: Boolean get() = !submitting && amount != null && product.isComplete

    /** True when the chip's quantity matches the entered amount. */
    fun isSelected(candidate: PortionChoice): Boolean =
        FoodMath.sameQuantity(candidate.amount, effectiveAmount)

    /** The request this sheet stands for. */
    fun toRequest(): FoodLogRequest {
        // The request carries the typed amount, and the raw/cooked conversion travels as the
        // cooking state.
        val amount = amount ?: 100.0 // submit is disabled while it does not parse
        // The key is fixed when the sheet opens, so every submit of this sheet repeats it.
        return FoodLogRequest(
            idempotencyKey,
            eatenAt,
            meal,
            product,
            amount,
            sentPortion,
            cooking?.sendableState(weighedCooked),
        )
    }

    /**
     * Replaces the product's measures with freshly fetched ones when they belong to this
     * product; the chosen portion is kept only if its unit is still offered.
     */
    fun withMeasures(foodItemId: Long, block: FoodPortionsBlock): PortionSheet {
        // A block for another food item leaves the sheet unchanged.
        if (product.foodItemId != foodItemId) return this
        // Non-measure portions are kept and the block's measures are appended, so two kept plus
        // three fetched give five portions.
        val portions = FoodPortions.of(product).filter { !it.isMeasure } + block.asPortions()
        // Units come from the merged list, so a chip survives if any remaining portion offers its
        // unit.
        val units = portions.map { it.unit }.toSet()
        val updated = product.copy(portions = portions)
        // The typed amount is kept, and a dropped choice also clears sentPortion.
        return copy(
            product = updated,
            choice = choice?.takeIf { units.contains(it.portion.unit) },
        )
    }

    /** The pick handed back to whoever opened the foods panel. */
    fun toPick(): PickedFood {
        // Like toRequest, the pick holds the typed amount and the cooking state, not
        // countedAmount.
        val amount = amount ?: 100.0
        return PickedFood(product, amount, cooking?.sendableState(weighedCooked))
    }

    companion object {
        /** A fresh amount dialog for one pick, or one recipe reference (see [purpose]). */
        fun open(
            product: FoodProduct,
            now: Instant,
            idempotencyKey: String,
            explicitMeal: Meal? = null,
            purpose: FoodPurpose = FoodPurpose.JOURNAL,
        ): PortionSheet {
            // The field starts on the default chip's amount, so that chip stays selected until the
            // field is edited.
            val default = FoodPortions.defaultChoice(product)
            // eatenAt is the opening time, and the meal is derived from it unless one is given.
            return PortionSheet(
                product = product,
                amountText = formatAmount(default.amount),
                choice = default,
                meal = explicitMeal ?: FoodMath.defaultMeal(product, now),
                eatenAt = now,
                idempotencyKey = idempotencyKey,
                purpose = purpose,
            )
        }
    }
}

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
            showPortionNote = sheet.choices.isNotEmpty() &&
                sheet.choices.none { it.portion.isServing || it.portion.isPackage },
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
                            label = { Text(choice.frenchLabel(sheet.unit)) },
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
        val cooking = sheet.cooking
        if (sheet.showsCookingSwitch && cooking != null && sheet.product.isComplete) {
            CookingSwitch(
                cooking = cooking,
                weighed = sheet.amount,
                unit = sheet.unit,
                value = sheet.weighedCooked,
                onValueChange = actions.onWeighedStateChange,
                countedKcal = sheet.kcal,
                enabled = !sheet.submitting,
                // Declaring is offered only for a linked product.
                onDeclare = if (sheet.product.foodItemId != null) actions.onOpenCookingDeclare else null,
                framedBySheetPortion = sheet.portionFramesSheet,
            )
        }
        MacroSummary(nutrients = sheet.nutrients)
        sheet.product.nutriscore?.let {
            NutriScoreSection(
                score = it,
                badgeSize = NutriScoreBadgeDefaults.compact,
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
      TextButton(onClick = actions.onDismissDeleteCustomFood) { Text(stringResource(R.string.food_cancel)) }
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
                    label = { Text(meal.frenchLabel()) },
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
            suffix = { Text(sheet.unit.frenchLabel()) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
            isError = sheet.showsAmountError,
            supportingText = if (sheet.showsAmountError) {
                { Text(stringResource(R.string.food_quantity_invalid, sheet.unit.frenchLabel())) }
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

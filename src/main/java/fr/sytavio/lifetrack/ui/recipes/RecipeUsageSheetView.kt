/*
 * Shows a bottom sheet where the user rescales a recipe, enters the batch and served weights,
 * picks a meal, checks a nutrition preview and submits. The composables keep no form state of
 * their own: every field reads from the RecipeUsageSheet passed in, and every edit goes back
 * through actions.onUsageChange as a function that returns a modified copy of the sheet. Scale
 * choices from the chips and from the batch buttons all go through actions.onScaleChosen. The
 * preview and the batch prompt only display values the sheet already holds, apart from two weights
 * and their loss percentages, which BatchBlock computes for display.
 */
package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.recipes.RecipeBatch
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.nutriscore.NutriScoreBadge
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import kotlin.math.abs

/**
 * The usage sheet: choose a scale, the batch and served weights and a meal,
 * preview the result and submit it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecipeUsageSheetView(sheet: RecipeUsageSheet, actions: RecipeActions) {
    // Skipping the partially expanded state makes the sheet open at full height, so the whole form
    // is visible from the start.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Swiping the sheet away calls the same callback as the cancel button further down.
    ModalBottomSheet(onDismissRequest = actions.onUsageDismissed, sheetState = state) {
        // The column scrolls because the form, the preview and the batch prompt together can be
        // taller than the sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = LifeTrackSpacing.gutter)
                .padding(bottom = LifeTrackSpacing.extraLarge),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        ) {
            Text(sheet.recipe.name, style = MaterialTheme.typography.titleMedium)
            Text(
                stringResource(R.string.recipes_usage_title),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            ScaleSelector(sheet, actions)
            // The field stores the raw text as typed, and this view never parses it.
            OutlinedTextField(
                value = sheet.batchWeightText,
                onValueChange = { text -> actions.onUsageChange { it.copy(batchWeightText = text) } },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text(stringResource(R.string.recipes_usage_batch)) },
                supportingText = { Text(stringResource(R.string.recipes_usage_batch_help)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
            OutlinedTextField(
                value = sheet.servedText,
                onValueChange = { text -> actions.onUsageChange { it.copy(servedText = text) } },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text(stringResource(R.string.recipes_usage_served)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
            // The divider separates the inputs from the read-only preview and batch prompt.
            MealSelector(sheet, actions)

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            Preview(sheet)
            // The batch prompt appears only when the sheet holds a batch.
            sheet.batch?.let { BatchBlock(sheet, it, actions) }

            // Whether the button is enabled comes entirely from sheet.canSubmit, and its label
            // changes while a submission is running.
            Button(
                onClick = actions.onUsageSubmit,
                enabled = sheet.canSubmit,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    stringResource(
                        if (sheet.submitting) R.string.recipes_usage_submitting
                        else R.string.recipes_usage_submit,
                    ),
                )
            }
            TextButton(onClick = actions.onUsageDismissed, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.recipes_usage_cancel))
            }
        }
    }
}

/**
 * Shows one chip for each scale preset of the recipe, then a custom chip that can reveal a field
 * for typing a free scale factor.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ScaleSelector(sheet: RecipeUsageSheet, actions: RecipeActions) {
    Text(stringResource(R.string.recipes_usage_scale), style = MaterialTheme.typography.titleSmall)
    // The scale preset chips wrap onto further rows when they don't fit.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        modifier = Modifier.fillMaxWidth().selectableGroup(),
    ) {
        // Presets are compared with the current scale through RecipeUsageSheet.sameScale rather
        // than with ==.
        for (option in sheet.recipe.scaleOptions) {
            FilterChip(
                selected = RecipeUsageSheet.sameScale(option.value, sheet.batchScale),
                onClick = { actions.onScaleChosen(option.value) },
                label = { Text(option.label) },
            )
        }
        // Tapping only toggles customScaleOpen. While the scale is custom, the chip therefore
        // stays selected even after it is toggled closed.
        FilterChip(
            selected = sheet.scaleIsCustom || sheet.customScaleOpen,
            onClick = { actions.onUsageChange { it.copy(customScaleOpen = !it.customScaleOpen) } },
            label = { Text(stringResource(R.string.recipes_usage_scale_custom)) },
        )
    }
    // The field stays visible whenever the current scale is custom, so a typed factor cannot be
    // hidden while it is in effect.
    if (sheet.customScaleOpen || sheet.scaleIsCustom) {
        OutlinedTextField(
            value = sheet.customScaleText,
            onValueChange = { text ->
                actions.onUsageChange { current ->
                    val factor = FoodMath.parseQuantity(text)
                    // The text is always stored. When parseQuantity returns null, the previous
                    // batchScale is kept. A parsed factor is passed through clampScale before it
                    // becomes the scale.
                    current.copy(
                        customScaleText = text,
                        batchScale = factor?.let { RecipeUsageSheet.clampScale(it) } ?: current.batchScale,
                    )
                }
            },
            singleLine = true,
            label = { Text(stringResource(R.string.recipes_usage_scale_custom_label)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Shows one chip for each meal, and the chip whose meal equals sheet.meal is the selected one.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MealSelector(sheet: RecipeUsageSheet, actions: RecipeActions) {
    Text(stringResource(R.string.recipes_usage_meal), style = MaterialTheme.typography.titleSmall)
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        modifier = Modifier.fillMaxWidth().selectableGroup(),
    ) {
        // The chips follow the declaration order of Meal.entries.
        for (meal in Meal.entries) {
            FilterChip(
                selected = sheet.meal == meal,
                onClick = { actions.onUsageChange { it.copy(meal = meal) } },
                label = { Text(stringResource(mealLabelRes(meal))) },
            )
        }
    }
}

/**
 * Shows the preview kilocalories, the energy density and the NutriScore badge, then any preview
 * error underneath.
 */
@Composable
private fun Preview(sheet: RecipeUsageSheet) {
    // A null preview and a null kcal both fall back to the pending text below.
    val preview = sheet.preview
    // Kilocalories and the NutriScore badge side by side.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Text(
                text = preview?.macros?.kcal?.let {
                    stringResource(R.string.recipes_usage_preview_kcal, LifeTrackFormat.integer(it))
                } ?: stringResource(R.string.recipes_usage_preview_pending),
                style = LifeTrackFigures.large,
            )
            // The density line is left out when the preview has no per-100 g figure.
            preview?.kcalPer100g?.let { density ->
                Text(
                    stringResource(R.string.recipes_usage_preview_density, LifeTrackFormat.integer(density)),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Without a score the badge simply does not render.
        sheet.nutriscore?.let { NutriScoreBadge(it) }
    }
    // The error is shown independently of the figures above, so both can appear together.
    sheet.previewError?.let {
        Text(
            it,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * The batch prompt: the batch's notices and, when the scale is ambiguous,
 * the choice between the suggested scale and the batch's own.
 */
@Composable
private fun BatchBlock(sheet: RecipeUsageSheet, batch: RecipeBatch, actions: RecipeActions) {
    // This notice and the batch's own notice show even when there is no ambiguity to resolve.
    if (batch.servedExceedsBatch) {
        Text(
            stringResource(R.string.recipes_usage_served_exceeds),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    // The batch's own notice, if any; the ambiguous cases follow below.
    batch.notice?.let {
        Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // Without ambiguity, the prompt stops here, after the notices.
    if (!batch.hasAmbiguity) return

    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    Text(stringResource(R.string.recipes_batch_title), style = MaterialTheme.typography.titleSmall)

    val batchWeight = sheet.batchWeightG
    val ingredients = sheet.preview?.ingredientsWeightG
    // The batch's own scale label comes first, and the sheet's current label is the fallback.
    val keptLabel = batch.scaleLabel ?: sheet.scaleLabel.orEmpty()

    // The ingredient weight must be positive because it is the base of every expected weight and
    // loss percentage below. Without both weights, only the buttons are shown.
    if (batchWeight != null && ingredients != null && ingredients > 0) {
        // This is the weight the ingredients would have at the batch's scale. For example, 400 g
        // of ingredients at scale 1.5 gives 600 g, and a weighed batch of 450 g then shows a loss
        // of |1 − 450/600| × 100 = 25%.
        val tapWeight = ingredients * batch.scale
        // When the recipe totals mark the ingredient weight as approximate, the sentence uses its
        // approximate wording.
        val approximate = sheet.recipe.totals?.ingredientsWeightIsApproximate == true
        // The formatted numbers are never fed back into arithmetic.
        Text(
            text = stringResource(
                if (approximate) R.string.recipes_batch_sentence_approx else R.string.recipes_batch_sentence,
                LifeTrackFormat.integer(batchWeight),
                keptLabel,
                LifeTrackFormat.integer(tapWeight),
                LifeTrackFormat.integer(lossPercent(batchWeight, tapWeight)),
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
        // Every plausible alternative scale is named here.
        for (alternative in batch.alternatives.filter { it.plausible }) {
            // Each plausible alternative uses the same formula at its own scale, so the user can
            // compare how far the weighed batch is from each one.
            val waterWeight = ingredients * alternative.scale
            Text(
                text = stringResource(
                    R.string.recipes_batch_alternative,
                    alternative.scaleLabel.orEmpty(),
                    LifeTrackFormat.integer(waterWeight),
                    LifeTrackFormat.integer(batchWeight),
                    LifeTrackFormat.integer(lossPercent(batchWeight, waterWeight)),
                ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }

    // The suggested scale, when there is one, then the batch's own scale.
    Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        // The suggested button's label comes from the matching alternative first, then from the
        // matching preset. If neither matches, the label is empty.
        batch.suggestedScale?.let { suggested ->
            val label = batch.alternatives
                .firstOrNull { RecipeUsageSheet.sameScale(it.scale, suggested) }
                ?.scaleLabel
                ?: sheet.recipe.scaleOptions
                    .firstOrNull { RecipeUsageSheet.sameScale(it.value, suggested) }
                    ?.label
                ?: ""
            // Both buttons set the scale through onScaleChosen, the same path the preset chips
            // use.
            OutlinedButton(onClick = { actions.onScaleChosen(suggested) }, modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.recipes_batch_use, label))
            }
        }
        // The keep button sits alongside the suggestion and, when there is no suggestion, appears
        // alone.
        OutlinedButton(onClick = { actions.onScaleChosen(batch.scale) }, modifier = Modifier.weight(1f)) {
            Text(stringResource(R.string.recipes_batch_keep, keptLabel))
        }
    }
}

/** The difference between the weighed and the ingredient weight, as a positive percentage of the ingredients. */
private fun lossPercent(weighed: Double, ingredients: Double): Double =
    if (ingredients <= 0) 0.0 else abs((1 - weighed / ingredients) * 100)

/**
 * The when has no else branch, so adding a Meal entry will not compile until it is given a label
 * here. Because of abs in lossPercent above, a weighed batch heavier than expected also reads as a
 * positive value: 660 g against 600 g gives 10%.
 */
private fun mealLabelRes(meal: Meal): Int = when (meal) {
    Meal.BREAKFAST -> R.string.food_meal_breakfast
    Meal.LUNCH -> R.string.food_meal_lunch
    Meal.DINNER -> R.string.food_meal_dinner
    Meal.SNACK -> R.string.food_meal_snack
}

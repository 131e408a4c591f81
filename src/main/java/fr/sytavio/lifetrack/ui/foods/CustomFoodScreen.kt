package fr.sytavio.lifetrack.ui.foods

import android.graphics.BitmapFactory
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.nutriscore.NutriScale
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * The "define your own food" form, over the search or the scanner: a new food (with the barcode
 * of an unknown product, if any) or one of the user's own foods being edited. Values are per 100
 * of the chosen unit; the nutrition label can be read into the form from here.
 */
@Composable
fun CustomFoodScreen(state: CustomFoodForm, actions: FoodsActions, modifier: Modifier = Modifier) {
    val unknownBarcode = state.barcode != null && !state.isEditing
    Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(horizontal = LifeTrackSpacing.gutter)
                .padding(bottom = LifeTrackSpacing.extraLarge)
                .navigationBarsPadding()
                .imePadding(),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        ) {
            Text(
                stringResource(
                    when {
                        state.isEditing -> R.string.foods_custom_edit_title
                        unknownBarcode -> R.string.food_unknown_title
                        else -> R.string.foods_custom_title
                    },
                ),
                modifier = Modifier.padding(top = LifeTrackSpacing.large),
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                stringResource(
                    when {
                        state.isEditing -> R.string.foods_custom_edit_intro
                        unknownBarcode -> R.string.food_unknown_intro
                        else -> R.string.foods_custom_intro
                    },
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            state.barcode?.let {
                Text(
                    stringResource(R.string.food_scan_barcode, it),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            LabelRow(state, actions)
            CustomTextField(state, CustomField.NAME, actions, numeric = false)
            CustomTextField(state, CustomField.BRAND, actions, numeric = false)
            ChoiceRow(R.string.foods_custom_unit) {
                FoodUnit.entries.forEach { unit ->
                    FilterChip(
                        selected = state.unit == unit,
                        onClick = { actions.onCustomUnitChange(unit) },
                        label = { Text(stringResource(unit.customLabelRes())) },
                    )
                }
            }
            // Name and kcal are the only required values; the main macros follow them.
            CustomField.entries.filter { it.isNumeric && !it.isSecondary }.forEach { field ->
                CustomTextField(state, field, actions)
            }
            TextButton(onClick = actions.onToggleCustomDetails) {
                Icon(
                    painterResource(if (state.detailsExpanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more),
                    contentDescription = null,
                )
                Text(stringResource(R.string.foods_custom_more))
            }
            if (state.detailsExpanded) {
                CustomField.entries.filter { it.isSecondary && it != CustomField.FVL }.forEach { field ->
                    CustomTextField(state, field, actions)
                }
                ChoiceRow(R.string.foods_custom_family) {
                    NutriScale.entries.forEach { scale ->
                        FilterChip(
                            selected = state.nutriscoreScale == scale,
                            onClick = { actions.onCustomScaleChange(scale) },
                            label = { Text(stringResource(scale.familyLabelRes())) },
                        )
                    }
                }
                CustomTextField(state, CustomField.FVL, actions)
                Text(
                    stringResource(R.string.foods_custom_fvl_help),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Only the beverage scale counts sweeteners.
                if (state.asksAboutSweeteners) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = state.hasSweeteners, onCheckedChange = actions.onCustomSweetenersChange)
                        Text(stringResource(R.string.foods_custom_sweeteners), style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            Button(
                onClick = actions.onSaveCustomFood,
                enabled = state.canSubmit,
                modifier = Modifier.fillMaxWidth().height(52.dp),
            ) {
                Text(
                    stringResource(
                        when {
                            state.isEditing -> R.string.foods_custom_save_edit
                            unknownBarcode -> R.string.food_unknown_save
                            else -> R.string.foods_create_food
                        },
                    ),
                )
            }
            TextButton(
                onClick = actions.onCancelCustomFood,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsCustomFoodScreenKt.cancelLabel,
            )
        }
    }
}

/** The label reading: the photo taken, what to check in the values read, and the capture button. */
@Composable
private fun LabelRow(form: CustomFoodForm, actions: FoodsActions) {
    form.photoPath?.let { path ->
        // The photo is a small file in the cache; a missing one simply shows nothing.
        val bitmap = remember(path) { BitmapFactory.decodeFile(path)?.asImageBitmap() }
        bitmap?.let {
            Image(
                bitmap = it,
                contentDescription = stringResource(R.string.foods_label_photo_description),
                modifier = Modifier.fillMaxWidth().height(160.dp),
                contentScale = ContentScale.Fit,
            )
        }
    }
    form.labelNotes.forEach { note ->
        Text(
            stringResource(
                when (note) {
                    LabelNote.ENERGY_FROM_KILOJOULES -> R.string.foods_label_energy_converted
                    LabelNote.PER_SERVING_ONLY -> R.string.foods_label_per_serving_only
                    LabelNote.PARTIAL -> R.string.foods_label_partial
                },
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.tertiary,
        )
    }
    OutlinedButton(onClick = actions.onOpenLabelCapture) {
        Icon(painterResource(R.drawable.ic_camera), contentDescription = null)
        Text(
            stringResource(if (form.photoPath == null) R.string.foods_label_camera_title else R.string.foods_label_recapture),
            modifier = Modifier.padding(start = LifeTrackSpacing.small),
        )
    }
}

@Composable
private fun CustomTextField(
    form: CustomFoodForm,
    field: CustomField,
    actions: FoodsActions,
    numeric: Boolean = true,
) {
    OutlinedTextField(
        value = form.value(field),
        onValueChange = { actions.onCustomFieldChange(field, it) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text(stringResource(field.labelRes())) },
        keyboardOptions = KeyboardOptions(keyboardType = if (numeric) KeyboardType.Decimal else KeyboardType.Text),
    )
}

@Composable
private fun ChoiceRow(@StringRes title: Int, chips: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        Text(stringResource(title), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) { chips() }
    }
}

private val CustomField.isNumeric: Boolean get() = this != CustomField.NAME && this != CustomField.BRAND

@StringRes
private fun CustomField.labelRes(): Int = when (this) {
    CustomField.NAME -> R.string.foods_custom_name
    CustomField.BRAND -> R.string.foods_custom_brand
    CustomField.KCAL -> R.string.foods_custom_kcal
    CustomField.PROTEIN -> R.string.foods_custom_protein
    CustomField.CARBS -> R.string.foods_custom_carbs
    CustomField.FAT -> R.string.foods_custom_fat
    CustomField.FIBER -> R.string.foods_custom_fiber
    CustomField.SUGAR -> R.string.foods_custom_sugar
    CustomField.SAT_FAT -> R.string.foods_custom_sat_fat
    CustomField.SALT -> R.string.foods_custom_salt
    CustomField.SERVING -> R.string.foods_custom_serving
    CustomField.FVL -> R.string.foods_custom_fvl
}

@StringRes
private fun FoodUnit.customLabelRes(): Int = when (this) {
    FoodUnit.GRAM -> R.string.foods_custom_unit_gram
    FoodUnit.MILLILITRE -> R.string.foods_custom_unit_millilitre
}

@StringRes
private fun NutriScale.familyLabelRes(): Int = when (this) {
    NutriScale.GENERAL -> R.string.foods_custom_family_general
    NutriScale.BEVERAGE -> R.string.foods_custom_family_beverage
    NutriScale.FAT_OIL_NUTS -> R.string.foods_custom_family_fat_oil_nuts
}

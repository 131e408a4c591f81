package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.ui.foods.amountWithUnit
import fr.sytavio.lifetrack.ui.foods.kcalLabel
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * The recipe composer: name, note, cooked batch weight and fruit & vegetable share, then the
 * ingredient lines with their live kcal, the doors to add one by search or by scan, and save.
 * Every edit goes through [RecipeActions.onEditorChange], which also keeps the recovery draft.
 */
@Composable
fun RecipeEditorScreen(editor: RecipeEditor, actions: RecipeActions, modifier: Modifier = Modifier) {
    val singletons = ComposableSingletonsRecipeEditorScreen
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(bottom = LifeTrackSpacing.extraLarge)
            .navigationBarsPadding()
            .imePadding(),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = LifeTrackSpacing.medium),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(if (editor.isNew) R.string.recipes_editor_new else R.string.recipes_editor_edit),
                style = MaterialTheme.typography.titleLarge,
            )
            TextButton(onClick = actions.onEditorDismissed, content = singletons.closeLabel)
        }
        // A draft brought back from an earlier session can be thrown away here.
        if (editor.restored) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.recipes_editor_restored),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                TextButton(onClick = actions.onDraftDiscarded, content = singletons.discardLabel)
            }
        }
        OutlinedTextField(
            value = editor.name,
            onValueChange = { value -> actions.onEditorChange { it.copy(name = value) } },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = singletons.nameLabel,
            placeholder = singletons.nameHint,
        )
        OutlinedTextField(
            value = editor.note,
            onValueChange = { value -> actions.onEditorChange { it.copy(note = value) } },
            modifier = Modifier.fillMaxWidth(),
            label = singletons.noteLabel,
        )
        OutlinedTextField(
            value = editor.batchWeightText,
            onValueChange = { value -> actions.onEditorChange { it.copy(batchWeightText = value) } },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = singletons.batchLabel,
            supportingText = singletons.batchHelp,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        OutlinedTextField(
            value = editor.fvlText,
            onValueChange = { value -> actions.onEditorChange { it.copy(fvlText = value) } },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = singletons.fvlLabel,
            supportingText = singletons.fvlHelp,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )

        Text(stringResource(R.string.recipes_editor_ingredients), style = MaterialTheme.typography.titleMedium)
        if (editor.ingredients.isEmpty()) {
            Text(
                stringResource(R.string.recipes_editor_ingredients_empty),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        editor.ingredients.forEachIndexed { index, ingredient ->
            IngredientLine(index, ingredient, actions)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
            OutlinedButton(
                onClick = { actions.onPickerOpened(IngredientDoor.SEARCH) },
                content = singletons.addFoodButtonContent,
            )
            OutlinedButton(
                onClick = { actions.onPickerOpened(IngredientDoor.SCAN) },
                content = singletons.scanButtonContent,
            )
        }
        if (editor.ingredients.isNotEmpty()) {
            // ml lines make the summed weight only an estimate.
            SummaryLine(
                stringResource(
                    if (editor.weightIsApproximate) R.string.recipes_editor_weight_approx else R.string.recipes_editor_weight,
                ),
                amountWithUnit(editor.ingredientsWeightG, FoodUnit.GRAM),
            )
            SummaryLine(
                stringResource(R.string.recipes_editor_kcal_preview),
                kcalLabel(FoodMath.roundKcal(editor.ingredients.sumOf { it.previewKcal ?: 0.0 })),
            )
        }
        Button(
            onClick = actions.onSave,
            enabled = editor.canSave,
            modifier = Modifier.fillMaxWidth().height(52.dp),
        ) {
            Text(stringResource(if (editor.saving) R.string.recipes_editor_saving else R.string.recipes_editor_save))
        }
    }
}

@Composable
private fun SummaryLine(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}

/** One ingredient: name and brand, its quantity field and unit, its live kcal and its removal. */
@Composable
private fun IngredientLine(index: Int, ingredient: EditorIngredient, actions: RecipeActions) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.medium),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            Text(
                listOfNotNull(ingredient.name, ingredient.brand?.takeIf { it.isNotBlank() }).joinToString(" · "),
                style = MaterialTheme.typography.titleSmall,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = ingredient.quantityText,
                    onValueChange = { actions.onIngredientQuantityChange(index, it) },
                    modifier = Modifier.width(140.dp),
                    singleLine = true,
                    label = { Text(stringResource(R.string.recipes_ingredient_quantity)) },
                    suffix = { Text(ingredient.unit) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
                ingredient.previewKcal?.let {
                    Text(
                        kcalLabel(FoodMath.roundKcal(it)),
                        modifier = Modifier.weight(1f).padding(start = LifeTrackSpacing.medium),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            TextButton(
                onClick = { actions.onIngredientRemoved(index) },
                content = ComposableSingletonsRecipeEditorScreen.removeIngredientLabel,
            )
        }
    }
}

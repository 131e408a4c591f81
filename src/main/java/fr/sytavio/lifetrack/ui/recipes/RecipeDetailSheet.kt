/*
 * Shows one recipe in a modal bottom sheet, with its header, nutrition totals, fruit-and-vegetable
 * share, ingredients, personal usage count and the actions the user's rights allow.
 * RecipeDetailSheet builds the sheet state and a zone-bound date formatter, then lays out one
 * scrolling column. That column calls Totals, FruitsAndVegetables, IngredientRow once per
 * ingredient, and Actions, which calls ShareTargetRow once per recipient. No state is kept here:
 * every click or switch change is forwarded to a callback on RecipeActions. What appears depends
 * on nullable Recipe fields and on the canEdit, ownedByMe and canDelete flags.
 */
package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.recipes.Recipe
import fr.sytavio.lifetrack.data.recipes.RecipeIngredient
import fr.sytavio.lifetrack.data.recipes.RecipeShareTarget
import fr.sytavio.lifetrack.data.recipes.RecipeSharing
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.nutriscore.NutriScoreBadge
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Détail d'une recette dans une feuille modale : en-tête, totaux, bloc fruits-légumes,
 * ingrédients, usages personnels et actions disponibles selon les droits.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecipeDetailSheet(
    recipe: Recipe,
    loading: Boolean,
    recipients: List<RecipeSharing>,
    actions: RecipeActions,
    zone: ZoneId,
) {
    // With skipPartiallyExpanded set to true, the sheet opens straight to full height instead of
    // stopping at a half-height state, which suits long scrolling content.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Keyed on zone, so the formatter is rebuilt only when the zone changes; attaching the zone
    // lets values without a zone of their own be printed as calendar dates in that zone.
    val dateFormatter = remember(zone) {
        DateTimeFormatter.ofPattern("dd/MM/yyyy").withZone(zone)
    }
    // Swiping the sheet away or tapping outside it is reported through onDetailDismissed.
    ModalBottomSheet(onDismissRequest = actions.onDetailDismissed, sheetState = sheetState) {
        // The vertical scroll comes before the paddings, so the paddings sit inside the scrolled
        // content: the bottom spacing is only reached at the end of the scroll instead of staying
        // fixed under the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = LifeTrackSpacing.gutter)
                .padding(bottom = LifeTrackSpacing.extraLarge),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        ) {
            // En-tête : nom + visibilité + Nutri-Score.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
            ) {
                // Weight 1f gives the name column all the width the badge leaves free, so the
                // badge stays at the right edge even with a long name.
                Column(modifier = Modifier.weight(1f)) {
                    Text(recipe.name, style = MaterialTheme.typography.titleMedium)
                    Text(
                        recipe.visibility.label,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The Nutri-Score badge is drawn only when the recipe has a score.
                recipe.nutriscore?.let { NutriScoreBadge(it) }
            }
            // The same visibility detail is printed again by Actions when the recipe cannot be
            // edited.
            recipe.visibility.detail?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Provenance d'une copie : nom de l'auteur d'origine, si connu.
            recipe.copiedFrom?.authorName?.let { authorName ->
                Text(
                    stringResource(R.string.recipes_detail_copied_from, authorName),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The free-text note appears only when present.
            recipe.note?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }

            // Action « utiliser ».
            Button(
                onClick = { actions.onUseRecipe(recipe) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.recipes_detail_use))
            }

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            // Bloc « Totaux ».
            Totals(recipe)

            // Bloc fruits-légumes dédié.
            FruitsAndVegetables(recipe)

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            // Ingrédients (lisibles sans valeurs nutritionnelles).
            Text(
                stringResource(R.string.recipes_editor_ingredients),
                style = MaterialTheme.typography.titleSmall,
            )
            // The pending text shows only while loading with no ingredients yet; if ingredients
            // are already present, no placeholder appears even while loading, and an empty list
            // with loading false leaves the heading with nothing under it.
            if (loading && recipe.ingredients.isEmpty()) {
                Text(
                    stringResource(R.string.recipes_usage_preview_pending),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Every row receives the same formatter, so all frozen-values dates use the sheet's
            // zone.
            recipe.ingredients.forEach { IngredientRow(it, dateFormatter) }
            recipe.notice?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            // Usages personnels de la recette.
            Text(
                if (recipe.usage.hasBeenUsed) {
                    // The use count is passed as a format argument to a plain string, not to a
                    // plural resource.
                    stringResource(R.string.recipes_detail_my_uses, recipe.usage.useCount)
                } else {
                    stringResource(R.string.recipes_detail_my_uses_none)
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // Edit, copy, sharing and delete controls are grouped at the end of the scroll.
            Actions(recipe, recipients, actions)
        }
    }
}

/**
 * Reads two separate sources: per100gIngredients supplies kcal and macros, while recipe.totals
 * supplies weight, the partial flag and the count of frozen ingredients. It emits its texts
 * straight into the caller's column, so the parent's medium spacing applies between them.
 */
@Composable
private fun Totals(recipe: Recipe) {
    val totals = recipe.per100gIngredients
    Text(stringResource(R.string.recipes_detail_totals), style = MaterialTheme.typography.titleSmall)
    // The unknown-kcal text is shown when either the per-100 g totals or their kcal value is null.
    Text(
        totals?.kcal?.let { stringResource(R.string.recipes_detail_kcal, LifeTrackFormat.integer(it)) }
            ?: stringResource(R.string.recipes_card_kcal_unknown),
        style = MaterialTheme.typography.bodyMedium,
    )
    // The macro line needs all three of protein, carbs and fat; if any one is missing, the line is
    // left out rather than shown incomplete. The null check on totals.proteinG also lets the
    // following reads of totals skip the safe call.
    if (totals?.proteinG != null && totals.carbsG != null && totals.fatG != null) {
        Text(
            stringResource(
                R.string.recipes_detail_macros,
                LifeTrackFormat.decimal(totals.proteinG, 1),
                LifeTrackFormat.decimal(totals.carbsG, 1),
                LifeTrackFormat.decimal(totals.fatG, 1),
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    // When recipe.totals is null, none of the weight, partial or own-values lines appear.
    recipe.totals?.let { t ->
        // Poids des ingrédients, avec un libellé distinct lorsqu'il est approximatif.
        t.ingredientsWeightG?.let { weight ->
            val text = if (t.ingredientsWeightIsApproximate) {
                // The approximate flag only picks between two labels; the same rounded weight is
                // shown in both cases.
                stringResource(R.string.recipes_detail_weight_approx, LifeTrackFormat.integer(weight))
            } else {
                stringResource(R.string.recipes_detail_weight, LifeTrackFormat.integer(weight))
            }
            Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (t.partial) {
            Text(stringResource(R.string.recipes_detail_partial), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The count both picks the plural form and fills the number, so 1 gives the singular label
        // and 3 gives the plural label with 3.
        if (t.frozenIngredients > 0) {
            // Valeurs propres : libellé pluralisé ; chaque ingrédient concerné est repéré
            // dans IngredientRow.
            Text(
                pluralStringResource(R.plurals.recipes_detail_own_values, t.frozenIngredients, t.frozenIngredients),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Returns right away when the recipe has no fruit-and-vegetable data, so neither the block nor its
 * spacing is drawn.
 */
@Composable
private fun FruitsAndVegetables(recipe: Recipe) {
    val fvl = recipe.fvl ?: return
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        if (fvl.isUnknown) {
            // Part de fruits-légumes inconnue.
            Text(stringResource(R.string.recipes_fvl_unknown), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            // A ready-made label takes priority over the percentage; without a label, a null
            // percent falls back to 0.0 and is shown with one decimal.
            Text(
                fvl.label ?: stringResource(R.string.recipes_fvl_percent, LifeTrackFormat.decimal(fvl.percent ?: 0.0, 1)),
                style = MaterialTheme.typography.bodyMedium,
            )
            // An explicit basis note takes priority; otherwise the text says whether the value is
            // declared or derived from the ingredients.
            Text(
                fvl.basisNote ?: stringResource(if (fvl.isDeclared) R.string.recipes_fvl_declared else R.string.recipes_fvl_derived),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Checked outside the unknown branch, so a divergence warning can still appear when the
        // share itself is unknown; a null derived percent is shown as 0.
        if (fvl.contradictsIngredients) {
            // Divergence entre valeur déclarée et ingrédients.
            Text(
                stringResource(R.string.recipes_fvl_divergence, LifeTrackFormat.decimal(fvl.derivedPercent ?: 0.0, 1)),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The coverage note and the notice are each added only when present, after any divergence
        // warning.
        fvl.coverageNote?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        fvl.notice?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}

/**
 * The name is cut to one line with an ellipsis, and the optional lines below it stack in the left
 * column. The kcal value, when present, is top-aligned on the right.
 */
@Composable
private fun IngredientRow(
    ingredient: RecipeIngredient,
    dateFormatter: DateTimeFormatter,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                ingredient.name,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Without a portion label, the text is the quantity with one decimal, then a space,
            // then the unit.
            Text(
                ingredient.portionLabel
                    ?: "${LifeTrackFormat.decimal(ingredient.quantity, 1)} ${ingredient.unit}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Un ingrédient aux valeurs figées est repéré par un libellé, daté si possible.
            if (ingredient.valuesAreFrozen) {
                // Copied into a local value so the null check below can smart-cast it; a property
                // read directly would not allow that.
                val frozenAt = ingredient.frozenAt
                Text(
                    if (frozenAt != null) {
                        // The date goes through the shared zone-bound formatter as day/month/year.
                        stringResource(R.string.recipes_ingredient_own_values, dateFormatter.format(frozenAt))
                    } else {
                        stringResource(R.string.recipes_ingredient_own_values_no_date)
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // A reason for an unresolved ingredient is shown as a small label under the portion.
            ingredient.unresolvedReason?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            // The ingredient's own fruit-and-vegetable percentage is shown with no decimals.
            ingredient.fvlPercent?.let {
                Text(
                    stringResource(R.string.recipes_fvl_ingredient, LifeTrackFormat.decimal(it, 0)),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        ingredient.kcal?.let {
            Text(
                stringResource(R.string.recipes_usage_preview_kcal, LifeTrackFormat.integer(it)),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Each button only forwards the recipe or its id to a RecipeActions callback; which buttons appear
 * depends on canEdit, ownedByMe and canDelete.
 */
@Composable
private fun Actions(
    recipe: Recipe,
    recipients: List<RecipeSharing>,
    actions: RecipeActions,
) {
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        // Without edit rights, a read-only text takes the place of the edit button.
        if (recipe.canEdit) {
            OutlinedButton(onClick = { actions.onEdit(recipe) }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.recipes_detail_edit))
            }
        } else {
            // Lecture seule : détail de visibilité, ou libellé générique à défaut.
            Text(
                recipe.visibility.detail ?: stringResource(R.string.recipes_detail_readonly),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Copy is offered whatever the rights are, and it receives only the recipe id.
        OutlinedButton(onClick = { actions.onCopy(recipe.id) }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.recipes_detail_copy))
        }
        // Propriétaire : partage ; sinon, ajout de l'auteur comme destinataire.
        if (recipe.ownedByMe) {
            // The sharing callback is passed as-is because it takes no recipe argument.
            OutlinedButton(onClick = actions.onOpenSharing, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.recipes_detail_share))
            }
            // The heading and the recipient rows appear only when there is at least one recipient.
            if (recipients.isNotEmpty()) {
                Text(stringResource(R.string.recipes_share_with), style = MaterialTheme.typography.titleSmall)
                // Each recipient is matched by userId against the recipe's current share targets;
                // no match gives a null target, meaning the recipe is not shared with that person.
                recipients.forEach { recipient ->
                    val target = recipe.visibility.sharedWith.firstOrNull { it.userId == recipient.userId }
                    ShareTargetRow(recipe.id, recipient, target, actions)
                }
            }
        } else {
            // For a recipe the user does not own, the button offers to add the author as a
            // recipient, using the author's user id.
            OutlinedButton(
                onClick = { actions.onAddRecipientById(recipe.author.userId) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.recipes_sharing_add_back, recipe.author.displayName))
            }
        }
        // Delete is shown only with delete rights and is drawn in the error colour.
        if (recipe.canDelete) {
            TextButton(onClick = { actions.onDeleteRequested(recipe) }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.recipes_detail_delete), color = MaterialTheme.colorScheme.error)
            }
        }
    }
}

/** One recipient, with [target] their share of this recipe if any: the switch shares the recipe or
 *  withdraws it; a share that comes from always-share is withdrawn in the sharing manager, not here. */
@Composable
private fun ShareTargetRow(recipeId: Long, recipient: RecipeSharing, target: RecipeShareTarget?, actions: RecipeActions) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(recipient.displayName, style = MaterialTheme.typography.bodyMedium)
            // The label under the name appears only for an existing share and tells an
            // always-share apart from a single grant.
            target?.let {
                Text(
                    stringResource(if (it.isAlways) R.string.recipes_shared_via_always else R.string.recipes_shared_via_grant),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The switch is checked exactly when a target exists and keeps no state of its own, so it
        // only moves once the callback has updated the recipe's share targets. The enabled test is
        // true for a null target, so unshared recipients can always be switched on.
        Switch(
            checked = target != null,
            onCheckedChange = { actions.onShareChange(recipeId, recipient.userId, it) },
            enabled = target?.isAlways != true,
        )
    }
}

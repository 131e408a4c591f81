/*
 * Renders the recipe list from an immutable RecipesUiState and sends every user interaction back
 * through RecipeActions callbacks, keeping no state of its own. RecipeListScreen stacks these
 * parts in order: the search field, the scope chips, an optional stale label, the sharing card and
 * the new-recipe button. Last comes a single body chosen from loading, error, empty or the recipe
 * sections. RecipeSections splits the recipes into an own section and a received section in a
 * LazyColumn. Each RecipeCard shows the name, the author for received recipes, energy, usage, a
 * visibility pill and an optional NutriScore badge.
 */
package fr.sytavio.lifetrack.ui.recipes

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.recipes.Recipe
import fr.sytavio.lifetrack.data.recipes.RecipeScope
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.nutriscore.NutriScoreBadge
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * Recipe list: search field, scope chips, a sharing shortcut and the sections of own and
 * received recipes. This is the pure content — the Scaffold's top bar is provided by the caller.
 */
@Composable
fun RecipeListScreen(
    state: RecipesUiState,
    actions: RecipeActions,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = LifeTrackSpacing.gutter),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
    ) {
        // The field is controlled: it displays only state.query, so typed text appears only once
        // the caller feeds the value from onQueryChange back into the state.
        OutlinedTextField(
            value = state.query,
            onValueChange = actions.onQueryChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = LifeTrackSpacing.small),
            singleLine = true,
            label = { Text(stringResource(R.string.recipes_search_hint)) },
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
            verticalAlignment = Alignment.Top,
        ) {
            // A chip is selected when its scope equals state.scope, so at most one chip is
            // highlighted, and none if the state holds a scope not listed here. A click only
            // reports the chip's scope, and the new selection shows once the state changes.
            ScopeChip(RecipeScope.ALL, R.string.recipes_scope_all, state.scope, actions)
            ScopeChip(RecipeScope.MINE, R.string.recipes_scope_mine, state.scope, actions)
            ScopeChip(RecipeScope.SHARED_WITH_ME, R.string.recipes_scope_shared, state.scope, actions)
        }
        // The label is shown as given and only when non-null; nothing here formats or localizes
        // it.
        state.staleLabel?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        SharingCard(onOpen = actions.onOpenSharing)
        OutlinedButton(
            onClick = actions.onNewRecipe,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.recipes_new))
        }
        when {
            // Order matters here. The loading and error placeholders replace the body only while
            // no recipes are held. For example, loading=true with 3 recipes already present skips
            // both branches and keeps the list visible during a refresh.
            state.loading && state.recipes.isEmpty() ->
                LoadingState(modifier = Modifier.fillMaxWidth())
            state.error != null && state.recipes.isEmpty() ->
                ErrorState(
                    message = state.error,
                    modifier = Modifier.fillMaxWidth(),
                    title = stringResource(R.string.recipes_error_title),
                    onRetry = actions.onRetry,
                )
            // isEmpty is reached only after the loading and error checks fail. Its meaning comes
            // from RecipesUiState, not from state.recipes directly.
            state.isEmpty -> EmptyState(
                title = stringResource(R.string.recipes_empty_title),
                modifier = Modifier.fillMaxWidth(),
                body = stringResource(R.string.recipes_empty_body),
            )
            else -> RecipeSections(state, actions)
        }
    }
}

/** Shortcut to recipe sharing, always shown above the list. */
@Composable
private fun SharingCard(onOpen: () -> Unit) {
    // The whole card is the click target, so opening sharing needs no separate button.
    Card(
        onClick = onOpen,
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Row(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.recipes_sharing_title), style = MaterialTheme.typography.titleSmall)
                Text(
                    stringResource(R.string.recipes_sharing_card_body),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Generic scope filter chip that reports its own scope to onScopeChange when tapped.
 */
@Composable
private fun ScopeChip(
    scope: RecipeScope,
    @StringRes labelRes: Int,
    current: RecipeScope,
    actions: RecipeActions,
) {
    FilterChip(
        selected = current == scope,
        onClick = { actions.onScopeChange(scope) },
        label = { Text(stringResource(labelRes)) },
    )
}

/**
 * Both sections share one LazyColumn, so a section's header and items are emitted only when its
 * list is non-empty. With both lists empty, nothing is drawn.
 */
@Composable
private fun RecipeSections(state: RecipesUiState, actions: RecipeActions) {
    val mine = state.mine
    val received = state.received
    LazyColumn(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        if (mine.isNotEmpty()) {
            item { SectionHeader(title = stringResource(R.string.recipes_section_mine)) }
            // Keying items by id keeps each card's composition tied to its recipe when the list
            // reorders. Because both sections live in the same LazyColumn, ids must be unique
            // across mine and received together.
            items(mine, key = { it.id }) { recipe -> RecipeCard(recipe, actions) }
        }
        if (received.isNotEmpty()) {
            item { SectionHeader(title = stringResource(R.string.recipes_section_received)) }
            items(received, key = { it.id }) { recipe -> RecipeCard(recipe, actions) }
        }
    }
}

@Composable
private fun RecipeCard(recipe: Recipe, actions: RecipeActions) {
    // Only the recipe id is passed on open, and the caller resolves the rest.
    Card(
        onClick = { actions.onRecipeOpened(recipe.id) },
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(LifeTrackSpacing.insideCard),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        ) {
            // weight(1f) gives the text column the width left after the NutriScore badge, so a
            // long name is cut with an ellipsis instead of pushing the badge out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = recipe.name,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The author line appears only on recipes not owned by the user, since own recipes
                // need no attribution.
                if (!recipe.ownedByMe) {
                    Text(
                        text = stringResource(R.string.recipes_card_author, recipe.author.displayName),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // If per100gIngredients is null, or its kcal is null, the chain falls through to
                // the unknown text. Otherwise the value goes through LifeTrackFormat.integer
                // before it is inserted into the kcal string.
                val kcalLine = recipe.per100gIngredients?.kcal
                    ?.let { stringResource(R.string.recipes_card_kcal, LifeTrackFormat.integer(it)) }
                    ?: stringResource(R.string.recipes_card_kcal_unknown)
                Text(
                    text = kcalLine,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // hasBeenUsed picks the branch, and only the used branch formats useCount into its
                // string.
                val usageLine = if (recipe.usage.hasBeenUsed) {
                    stringResource(R.string.recipes_card_uses, recipe.usage.useCount)
                } else {
                    stringResource(R.string.recipes_card_never_used)
                }
                Text(
                    text = usageLine,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                VisibilityPill(recipe)
            }
            // The badge is drawn only when a NutriScore is present, and the row then has a second
            // child to the right of the text.
            recipe.nutriscore?.let { NutriScoreBadge(it) }
        }
    }
}

/** Visibility of a recipe: the server's label, or a localized fallback by scope when it is blank. */
@Composable
private fun VisibilityPill(recipe: Recipe) {
    // Only the three exact lowercase scopes get their own fallback. Any other value, such as
    // "Shared" or an empty string, falls to the private text.
    val fallback = when (recipe.visibility.scope) {
        "instance" -> R.string.recipes_visibility_instance
        "shared" -> R.string.recipes_visibility_shared
        "received" -> R.string.recipes_visibility_received
        else -> R.string.recipes_visibility_private
    }
    // ifBlank treats whitespace-only labels as missing, so a label of "  " shows the localized
    // fallback. The fallback string is resolved only in that case.
    Text(
        text = recipe.visibility.label.ifBlank { stringResource(fallback) },
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

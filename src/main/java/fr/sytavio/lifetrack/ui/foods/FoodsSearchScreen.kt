/*
 * Renders the food catalog screen in Compose from a FoodsUiState snapshot, holding no state of its
 * own and routing every gesture back through FoodsActions callbacks. FoodsSearchScreen stacks the
 * search field, optional kind chips, a progress bar, a minimum-length hint and a pending notice,
 * then shows either the discovery sections or the search results depending on state.showsSections.
 * The sections list builds its frequents and recents blocks through the generic section extension,
 * which maps each SectionState to a loading, error, empty or item-row block under a shared header.
 * The results list picks an error, loading, empty or populated view in a fixed priority order,
 * with the caller-supplied recipeResults emitted above the food rows. The sections list and the
 * populated results list both end with the same attribution footer.
 */
package fr.sytavio.lifetrack.ui.foods

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.sync.food.FrequentFood
import fr.sytavio.lifetrack.data.foods.RecentFood
import fr.sytavio.lifetrack.ui.components.FoodRow
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.nutriscore.NutriScoreBadge
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * Catalog surface: the search field, the discovery sections (frequents / recents / recipes /
 * barcode scan) when `state.showsSections` is set, and the search results otherwise.
 */
@Composable
fun FoodsSearchScreen(
    state: FoodsUiState,
    actions: FoodsActions,
    modifier: Modifier = Modifier,
    /** Recipe results, listed above the food results. */
    recipeResults: LazyListScope.() -> Unit = {}
) {
    Column(modifier = modifier.fillMaxSize()) {
        SearchField(state = state, actions = actions)

        // While picking, the chips are hidden, so the recipes entry point is not offered from this
        // row; SectionsList applies the same rule to its recipes card.
        if (!state.isPicking) {
            KindChips(onOpenRecipes = actions.onOpenRecipes)
        }

        // The bar depends only on search.running, so it also appears above results that are still
        // listed while a search reruns.
        if (state.search.running) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // The hint needs both a non-empty query and an inactive search; an empty query shows
        // nothing, and an active search hides the hint.
        if (state.search.query.isNotEmpty() && !state.search.isActive) {
            Text(
                text = stringResource(R.string.foods_search_min_chars),
                modifier = Modifier.padding(
                    horizontal = LifeTrackSpacing.gutter,
                    vertical = LifeTrackSpacing.tight
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // Zero or negative counts hide the notice entirely.
        if (state.pendingCount > 0) {
            PendingNotice(count = state.pendingCount)
        }

        // The two lists are mutually exclusive, and recipeResults reaches only ResultsList, so
        // recipe results never appear in sections mode.
        Box(Modifier.fillMaxSize()) {
            if (state.showsSections) {
                SectionsList(state = state, actions = actions)
            } else {
                ResultsList(state = state, actions = actions, recipeResults = recipeResults)
            }
        }
    }
}

/**
 * Modes visibles sur l'écran catalogue : les aliments (sélectionnés) et les
 * recettes, qui ouvrent leur propre écran.
 */
@Composable
private fun KindChips(onOpenRecipes: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = LifeTrackSpacing.gutter,
                vertical = LifeTrackSpacing.tight
            ),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.Top
    ) {
        // The foods chip is always selected and ignores clicks, marking the current mode; only the
        // recipes chip triggers a callback.
        FilterChip(
            selected = true,
            label = { Text(stringResource(R.string.foods_kind_foods)) },
            onClick = {}
        )
        FilterChip(
            selected = false,
            label = { Text(stringResource(R.string.recipes_title)) },
            onClick = onOpenRecipes
        )
    }
}

@Composable
private fun SearchField(state: FoodsUiState, actions: FoodsActions) {
    // The field is controlled: it shows state.search.query and forwards each edit to
    // onQueryChange, so the text changes only once the state holds the new query.
    OutlinedTextField(
        value = state.search.query,
        onValueChange = actions.onQueryChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = LifeTrackSpacing.gutter,
                vertical = LifeTrackSpacing.small
            ),
        placeholder = { Text(stringResource(R.string.foods_search_placeholder)) },
        leadingIcon = { Icon(painterResource(R.drawable.ic_search), contentDescription = null) },
        trailingIcon = {
            if (state.search.query.isNotEmpty()) {
                // The clear button exists only while the query is non-empty, because the enclosing
                // check removes the whole trailing slot otherwise.
                IconButton(
                    onClick = actions.onClearQuery,
                    content = {
                        Icon(
                            painterResource(R.drawable.ic_close),
                            contentDescription =
                                stringResource(R.string.food_search_clear)
                        )
                    }
                )
            }
        },
        singleLine = true,
        shape = MaterialTheme.shapes.extraLarge
    )
}

@Composable
private fun PendingNotice(count: Int) {
    // Modifier order matters: the outer padding insets the card from the screen edges, then clip
    // and background shape the tinted box, then the inner padding insets the icon and text inside
    // it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = LifeTrackSpacing.gutter)
            .clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colorScheme.tertiaryContainer)
            .padding(LifeTrackSpacing.medium),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_cloud_off),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onTertiaryContainer
        )
        Text(
            text = pluralStringResource(R.plurals.food_pending, count, count),
            color = MaterialTheme.colorScheme.onTertiaryContainer,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
private fun SectionsList(state: FoodsUiState, actions: FoodsActions) {
    // The strings are resolved here because section is a plain LazyListScope extension, not a
    // composable, so its body cannot call stringResource itself.
    val frequentsTitle = stringResource(R.string.foods_section_frequents)
    val frequentsEmpty = stringResource(R.string.foods_frequents_empty_title)
    val frequentsEmptyBody = stringResource(R.string.foods_frequents_empty_body)
    val recentsTitle = stringResource(R.string.foods_section_recents)
    val recentsEmpty = stringResource(R.string.foods_recents_empty_title)
    val recentsEmptyBody = stringResource(R.string.foods_recents_empty_body)

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = LifeTrackSpacing.huge)
    ) {
        // Keys carry a section prefix and the index because keys must be unique across the whole
        // LazyColumn; two frequents named Apple at indices 0 and 3 become frequent|0|Apple and
        // frequent|3|Apple, distinct from any recent|… key. Both sections share the same retry
        // callback.
        section(
            title = frequentsTitle,
            sectionState = state.frequents,
            emptyTitle = frequentsEmpty,
            emptyBody = frequentsEmptyBody,
            onRetry = actions.onRefreshSections,
            itemKey = { index, item -> "frequent|$index|${item.product.name}" }
        ) { frequent ->
            FrequentRow(
                food = frequent,
                busy = state.busy,
                actions = actions
            )
        }

        section(
            title = recentsTitle,
            sectionState = state.recents,
            emptyTitle = recentsEmpty,
            emptyBody = recentsEmptyBody,
            onRetry = actions.onRefreshSections,
            itemKey = { index, item -> "recent|$index|${item.name}" }
        ) { recent ->
            RecentRow(food = recent, actions = actions)
        }

        // The recipes card follows the same picking rule as the kind chips.
        if (!state.isPicking) {
            item { RecipesCallToAction(actions.onOpenRecipes, actions.onComposeRecipe) }
        }

        // The scan card and the footer are appended whatever state the two sections are in.
        item { ScanCallToAction(onScan = actions.onOpenScanner) }

        item { AttributionFooter() }
    }
}

/**
 * One section: a header carrying the staleness label of a ready state, then exactly one of
 * loading / error with retry / empty / the item rows.
 */
private fun <T> LazyListScope.section(
    title: String,
    sectionState: SectionState<T>,
    emptyTitle: String,
    emptyBody: String,
    onRetry: () -> Unit,
    itemKey: ((Int, T) -> Any)? = null,
    content: @Composable (T) -> Unit
) {
    // The header item is always emitted, even while loading or failed; only a Ready state supplies
    // a subtitle, and every other state passes null.
    item {
        SectionHeader(
            title = title,
            modifier = Modifier.padding(
                horizontal = LifeTrackSpacing.gutter,
                vertical = LifeTrackSpacing.medium
            ),
            subtitle = (sectionState as? SectionState.Ready)?.staleLabel
        )
    }
    // Each branch adds either a single placeholder item or the item rows, so a section never shows
    // its rows together with a loading, error or empty block.
    when (sectionState) {
        is SectionState.Loading -> item { LoadingState(Modifier.fillMaxWidth()) }
        is SectionState.Failed -> item {
            ErrorState(
                message = sectionState.message,
                modifier = Modifier.fillMaxWidth(),
                onRetry = onRetry
            )
        }

        is SectionState.Ready -> if (sectionState.items.isEmpty()) {
            item { EmptyState(title = emptyTitle, modifier = Modifier.fillMaxWidth(), body = emptyBody) }
        } else {
            // itemKey may be null, in which case the lazy list falls back to position-based keys
            // for these rows.
            itemsIndexed(
                items = sectionState.items,
                key = itemKey
            ) { _, item ->
                content(item)
            }
        }
    }
}

@Composable
private fun FrequentRow(food: FrequentFood, busy: Boolean, actions: FoodsActions) {
    // Both entry points honour busy: the add button is disabled and the row click is ignored, so
    // no new quick log or pick starts while state.busy is set.
    FoodRow(
        name = food.product.name,
        brand = food.product.brand,
        imageUrl = food.product.imageUrl,
        supporting = portionSupporting(food.usualQuantity, food.product.unit, kcalOf(food)),
        trailing = {
            IconButton(
                onClick = { actions.onQuickLogFrequent(food) },
                enabled = !busy
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_add),
                    contentDescription =
                        stringResource(R.string.foods_quick_add, food.product.name)
                )
            }
        },
        onClick = { if (!busy) actions.onPickFrequent(food) }
    )
}

/**
 * Calories are derived from the product and its usual quantity through FoodMath.kcalFor each time
 * the row is composed, unlike recents, which show a stored value.
 */
private fun kcalOf(food: FrequentFood): Double =
    FoodMath.kcalFor(food.product, food.usualQuantity)

@Composable
private fun RecentRow(food: RecentFood, actions: FoodsActions) {
    // The recent entry keeps its unit as a wire string that FoodUnit.fromWire converts, and it
    // shows its stored kcal as is; the row is not gated by state.busy.
    FoodRow(
        name = food.name,
        brand = food.brand,
        supporting = portionSupporting(food.quantity, FoodUnit.fromWire(food.unit), food.kcal),
        onClick = { actions.onPickRecent(food) }
    )
}

@Composable
private fun ScanCallToAction(onScan: () -> Unit) {
    // This card takes the gutter on all sides, while the recipes card above it is padded only
    // horizontally, so this padding also provides the vertical gap between the two cards.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(LifeTrackSpacing.gutter)
            .clip(MaterialTheme.shapes.large)
            .background(MaterialTheme.colorScheme.secondaryContainer)
            .padding(LifeTrackSpacing.insideCard),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_barcode),
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = MaterialTheme.colorScheme.onSecondaryContainer
            )
            Text(
                text = stringResource(R.string.foods_scan_card_title),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.titleSmall
            )
        }
        Text(
            text = stringResource(R.string.foods_scan_card_body),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.bodyMedium
        )
        TextButton(
            onClick = onScan,
            content = { Text(stringResource(R.string.foods_scan_barcode_action)) }
        )
    }
}

/** Le mode recettes reste accessible depuis le catalogue. */
@Composable
private fun RecipesCallToAction(onOpen: () -> Unit, onCompose: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = LifeTrackSpacing.gutter)
            .clip(MaterialTheme.shapes.large)
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .padding(LifeTrackSpacing.insideCard),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)
    ) {
        Text(
            text = stringResource(R.string.recipes_title),
            style = MaterialTheme.typography.titleSmall
        )
        Text(
            text = stringResource(R.string.recipes_access_body),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)
        ) {
            FilledTonalButton(
                onClick = onOpen,
                content = { Text(stringResource(R.string.recipes_open)) }
            )
            TextButton(
                onClick = onCompose,
                content = { Text(stringResource(R.string.recipes_new)) }
            )
        }
    }
}

@Composable
private fun ResultsList(
    state: FoodsUiState,
    actions: FoodsActions,
    recipeResults: LazyListScope.() -> Unit
) {
    val search = state.search
    // Branch order sets priority: an error beats everything, and the full-screen loader appears
    // only while there are no results yet, so a rerun with earlier results keeps them listed under
    // the top progress bar unless showsEmptyResult holds.
    when {
        search.errorMessage != null -> ErrorState(
            message = search.errorMessage,
            modifier = Modifier.fillMaxSize(),
            title = stringResource(R.string.food_search_failed),
            onRetry = actions.onRetrySearch
        )

        search.running && search.results.isEmpty() -> LoadingState(
            modifier = Modifier.fillMaxSize(),
            label = stringResource(R.string.foods_search_running)
        )

        search.showsEmptyResult -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = LifeTrackSpacing.huge)
        ) {
            // Recipe results come before the no-result block, so recipe matches still show when no
            // food matches the query.
            recipeResults()
            // The trimmed query is shown, so surrounding spaces typed in the field do not appear
            // in the message.
            item { NoResult(query = search.trimmed, actions = actions) }
        }

        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = LifeTrackSpacing.huge)
        ) {
            recipeResults()
            item {
                // The results count uses results.size both to choose the plural form and as the
                // displayed number.
                SectionHeader(
                    title = stringResource(R.string.food_search_results_title),
                    modifier = Modifier.padding(
                        horizontal = LifeTrackSpacing.gutter,
                        vertical = LifeTrackSpacing.medium
                    ),
                    subtitle = pluralStringResource(
                        R.plurals.foods_results_count,
                        search.results.size,
                        search.results.size
                    )
                )
            }
            // Including the index keeps keys unique even when several results share a barcode and
            // name.
            itemsIndexed(
                items = search.results,
                key = { index, result -> "result|$index|${result.barcode}|${result.name}" }
            ) { _, result ->
                ResultRow(result = result, actions = actions)
            }
            // The footer closes only the populated branch; the error, loading and empty views omit
            // it.
            item { AttributionFooter() }
        }
    }
}

@Composable
internal fun ResultRow(result: FoodProduct, actions: FoodsActions) {
    // A score without a grade is treated as absent, so no badge is drawn for it.
    val nutriScore = result.nutriscore?.takeIf { it.hasGrade }
    val customFood = result.isOwnCustomFood
    FoodRow(
        name = result.name,
        brand = result.brand,
        imageUrl = result.imageUrl,
        kcal100 = result.kcal100,
        trailing = if (nutriScore != null || customFood) {
            {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)
                ) {
                    if (nutriScore != null) NutriScoreBadge(score = nutriScore)
                    if (customFood) {
                        // The edit button is offered only for the user's own custom foods and
                        // opens editing, while a click on the row itself goes to onPickProduct.
                        IconButton(
                            onClick = { actions.onEditCustomFood(result) },
                            content = {
                                Icon(
                                    painter = painterResource(R.drawable.ic_edit),
                                    contentDescription = stringResource(
                                        R.string.foods_custom_edit_action,
                                        result.name
                                    )
                                )
                            }
                        )
                    }
                }
            }
        } else null,
        onClick = { actions.onPickProduct(result) }
    )
}

@Composable
private fun NoResult(query: String, actions: FoodsActions) {
    // The two actions cover the case where the catalog has no match: creating a custom food or
    // scanning a barcode.
    EmptyState(
        title = stringResource(R.string.food_search_empty, query),
        modifier = Modifier.fillMaxSize(),
        body = stringResource(R.string.foods_no_result_body),
        icon = R.drawable.ic_search
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            FilledTonalButton(
                onClick = actions.onCreateCustomFood,
                content = { Text(stringResource(R.string.foods_create_food)) }
            )
            TextButton(
                onClick = actions.onOpenScanner,
                content = { Text(stringResource(R.string.foods_scan_barcode_action)) }
            )
        }
    }
}

@Composable
internal fun AttributionFooter() {
    Column {
        // The divider separates the attribution from the last list item above it, and the text
        // below it is centred across the full width.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        Text(
            text = stringResource(R.string.food_attribution),
            modifier = Modifier
                .fillMaxWidth()
                .padding(LifeTrackSpacing.large),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center
        )
    }
}

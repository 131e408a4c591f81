package fr.sytavio.lifetrack.ui.recipes

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.recipes.Recipe
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.ui.components.FoodRow
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.nutriscore.NutriScoreBadge
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import java.time.Instant

/**
 * The LazyItemScope receiver lets this lambda be passed straight to a lazy list item. The string
 * is resolved at composition, so it follows the current locale.
 */
internal val RECIPE_QUICK_ACCESS_SECTION_HEADER: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
        title    = androidx.compose.ui.res.stringResource(R.string.recipes_search_section),
        modifier = Modifier.padding(
            horizontal = LifeTrackSpacing.gutter,
            vertical   = LifeTrackSpacing.medium,
        ),
    )
}

/**
 * The RowScope receiver matches a button's content slot, so this can be passed directly as button
 * content.
 */
internal val SEARCH_ALL_BUTTON_CONTENT: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.recipes_search_all))
}

/** The shortest query worth searching. */
private const val MIN_QUERY = 2

/** The view model key of the quick-access [RecipesViewModel], kept apart from other instances in the store. */
private const val QUICK_ACCESS_KEY = "recipes-in-foods"

/**
 * State for the recipes part of the foods search, returned by [rememberRecipeQuickAccess].
 * Holds the search results and the "use this recipe" usage-sheet flow, rendered by
 * [recipeSearchSection] and [RecipeQuickAccessOverlay].
 */
data class RecipeQuickAccess(
    /** Matching recipes for the current query; empty under [MIN_QUERY] characters. */
    val results: List<Recipe>,
    /** Opens the usage flow for one recipe. */
    val onUse: (Recipe) -> Unit,
    internal val sheet: RecipeUsageSheet?,
    internal val message: RecipeMessage?,
    internal val error: String?,
    internal val actions: RecipeActions,
    internal val onMessageShown: () -> Unit,
    internal val onErrorShown: () -> Unit,
) {
    /** True when there are no results to show. */
    val isIdle: Boolean
        get() = results.isEmpty()
}

/**
 * Owns the recipes-in-the-foods-search wiring: a [RecipesViewModel] under its own key, fed the
 * trimmed [query] once it has at least [MIN_QUERY] characters. When [meal] is null, the usage
 * flow opens on the meal of the current time.
 */
@Composable
fun rememberRecipeQuickAccess(query: String, meal: Meal? = null): RecipeQuickAccess {
    val context = LocalContext.current
    // The factory gets the application context, so the view model, which can outlive the activity,
    // holds no activity reference.
    val model = viewModel<RecipesViewModel>(
        key = QUICK_ACCESS_KEY,
        factory = remember(context) { quickAccessFactory(context.applicationContext) },
    )
    val state by model.state.collectAsStateWithLifecycle()
    // Trimming means "pa " and "pa" key the same effect, so a trailing space launches no new
    // search.
    val trimmed = query.trim()
    // Below the threshold the view model keeps its last query and recipes. They are hidden by the
    // results line below rather than cleared, so typing back to the same query shows them without
    // a new search.
    val armed = trimmed.length >= MIN_QUERY

    // Skip the call when the view model already holds this query.
    LaunchedEffect(armed, trimmed) {
        if (armed && state.query != trimmed) model.onQueryChange(trimmed)
    }

    return RecipeQuickAccess(
        results = if (armed) state.recipes else emptyList(),
        onUse = { recipe -> model.onUsageOpened(recipe, meal ?: FoodMath.mealAt(Instant.now())) },
        sheet = state.usage,
        message = state.message,
        // Only surface the error while the usage flow is open.
        error = state.error.takeIf { state.usage != null },
        actions = remember(model) { usageActions(model) },
        onMessageShown = model::onMessageShown,
        onErrorShown = model::onErrorShown,
    )
}

/**
 * The recipe results as one section inside an existing lazy list (the foods search): a header,
 * one [FoodRow] per recipe and a button to the full recipe list. Item keys are prefixed
 * (`recipe|{id}`) so they stay distinct from the other sections of the list.
 */
fun LazyListScope.recipeSearchSection(access: RecipeQuickAccess, onOpenAll: () -> Unit) {
    // With no results the whole section is skipped, header and button included.
    if (access.isIdle) return

    item(key = "recipes|header") {
        SearchSectionHeader(
            title = stringResource(R.string.recipes_search_section),
            modifier = Modifier.padding(horizontal = LifeTrackSpacing.gutter),
        )
    }

    // Keys come from recipe ids, so ids must be unique within the results, because a lazy list
    // rejects duplicate keys. The `recipe|` prefix differs from the `recipes|` header and button
    // keys.
    items(access.results.size, key = { index -> "recipe|${access.results[index].id}" }) { index ->
        RecipeResultRow(access.results[index], access.onUse)
    }

    // Entry to the full recipe list.
    item(key = "recipes|all") {
        TextButton(
            onClick = onOpenAll,
            modifier = Modifier.padding(horizontal = LifeTrackSpacing.gutter),
        ) {
            Text(stringResource(R.string.recipes_search_all))
        }
    }
}

/**
 * One recipe as a [FoodRow]: name, author for other people's recipes, kcal per 100 g from the
 * ingredient macros and the NutriScore badge when there is one.
 */
@Composable
private fun RecipeResultRow(recipe: Recipe, onUse: (Recipe) -> Unit) {
    val kcal = recipe.per100gIngredients?.kcal
    FoodRow(
        name = recipe.name,
        // Own recipes show no author.
        brand = if (recipe.ownedByMe) null
        else stringResource(R.string.recipes_card_author, recipe.author.displayName),
        supporting = if (kcal == null) {
            stringResource(R.string.recipes_card_kcal_unknown)
        } else {
            stringResource(R.string.recipes_card_kcal, LifeTrackFormat.integer(kcal))
        },
        onClick = { onUse(recipe) },
        trailing = recipe.nutriscore?.let { score -> @Composable { NutriScoreBadge(score) } },
    )
}

/**
 * Hosts the recipe usage sheet and its result feedback. Meant to be a `BoxScope` overlay in the
 * screen `Box`; the snackbar is aligned at the bottom center.
 */
@Composable
fun BoxScope.RecipeQuickAccessOverlay(
    access: RecipeQuickAccess,
    /**
     * Fired once per new [RecipeMessage] that announces a logged recipe, before its snackbar is
     * shown.
     */
    onLogged: () -> Unit = {},
) {
    access.sheet?.let { sheet ->
        RecipeUsageSheetView(sheet = sheet, actions = access.actions)
    }

    // Messages and errors share this one host, so a snackbar that arrives while another is visible
    // waits its turn instead of replacing it.
    val snackbarHostState = remember { SnackbarHostState() }
    access.message?.let { message ->
        val text = if (message.formatArg != null) {
            stringResource(message.textRes, message.formatArg)
        } else {
            stringResource(message.textRes)
        }
        // Keyed on the message id, so recomposing with the same message never shows it twice. A
        // message with a new id cancels this effect; the pending snackbar is dismissed and
        // onMessageShown is not called for the old one.
        LaunchedEffect(message.id) {
            // `onLogged` fires before the snackbar is awaited.
            if (message.textRes == R.string.recipes_logged) onLogged()
            snackbarHostState.showSnackbar(text)
            // Runs only after the snackbar is dismissed or times out, so the message stays in
            // state while it is on screen.
            access.onMessageShown()
        }
    }
    access.error?.let { error ->
        LaunchedEffect(error) {
            snackbarHostState.showSnackbar(error)
            access.onErrorShown()
        }
    }
    SnackbarHost(
        hostState = snackbarHostState,
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .navigationBarsPadding(),
    )
}

/** Only the usage-sheet callbacks; the other actions keep their defaults. */
private fun usageActions(viewModel: RecipesViewModel) = RecipeActions(
    onUsageChange = viewModel::onUsageChange,
    onUsageDismissed = viewModel::onUsageDismissed,
    onUsageSubmit = viewModel::onUsageSubmit,
    onScaleChosen = viewModel::onScaleChosen,
)

private fun quickAccessFactory(application: Context): ViewModelProvider.Factory = viewModelFactory {
    initializer {
        // No load on start; the query fills the results.
        RecipesViewModel(
            repository = DataModule.recipeRepository(application),
            drafts = DataModule.recipeDrafts(application),
            autoLoad = false,
        )
    }
}

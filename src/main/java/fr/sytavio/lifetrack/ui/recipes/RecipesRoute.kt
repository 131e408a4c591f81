/*
 * Hosts the recipe screens in Compose. Each route builds a RecipesViewModel through
 * recipesFactory, collects its state, and wraps its handlers in a RecipeActions bundle from
 * actionsOf. The state decides which screen, sheets and dialogs are drawn. User input goes back to
 * the model as calls. The snackbar helpers show the model's one-shot messages and errors, then
 * report them shown so the model can clear them.
 */
package fr.sytavio.lifetrack.ui.recipes

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.model.WireFormats
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.ui.common.ConfirmDialog
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import java.time.Instant

/**
 * The recipes screens: the recipe list, or the editor when one is open, with the
 * ingredient picker, the detail sheet, the usage sheet and the delete confirmation
 * layered over it. `compose` opens an empty editor on first arrival.
 */
@Composable
internal fun RecipesRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
    compose: Boolean = false,
) {
    val context = LocalContext.current
    // The repositories get the application context rather than the activity. The factory is
    // rebuilt only when LocalContext changes.
    val factory = remember(context) { recipesFactory(context.applicationContext) }
    // viewModel uses the factory only when the current owner has no RecipesViewModel yet; later
    // compositions get the same instance, so factory arguments count only at creation.
    val model: RecipesViewModel = viewModel(factory = factory)
    // Collection pauses while the lifecycle is below STARTED, so a backgrounded screen stops
    // receiving state.
    val state by model.state.collectAsStateWithLifecycle()
    // Keyed on nav and model, so child composables get the same actions object across
    // recompositions instead of a new one each time.
    val actions = remember(nav, model) { actionsOf(model, nav) }

    // The "new recipe" shortcut lands in a fresh editor only once; the saved flag
    // keeps a config change from opening it again.
    var opened by rememberSaveable { mutableStateOf(false) }
    // The effect reruns when compose changes. Once opened is true, a later true value does
    // nothing.
    LaunchedEffect(compose) {
        if (compose && !opened) {
            opened = true
            // A null argument asks for a blank editor, the same call onNewRecipe makes.
            model.onEditorOpened(null)
        }
    }

    // While the ingredient picker is open this handler is disabled, so back is left to other
    // handlers. With no editor, back falls through to normal navigation.
    BackHandler(enabled = state.editor != null && state.editor?.picking == null) {
        model.onEditorDismissed()
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        val editor = state.editor
        // The editor replaces the list rather than sitting over it.
        if (editor != null) RecipeEditorScreen(editor, actions) else RecipeListScreen(state, actions)

        // Drawn after the editor in the Box, so the picker sits on top of it.
        state.editor?.picking?.let { picker ->
            RecipeIngredientPicker(
                door = picker,
                onDoorChange = model::onPickerDoorChanged,
                onPicked = model::onIngredientPicked,
                onDismiss = model::onPickerDismissed,
            )
        }
        state.detail?.let { entry ->
            // The detail sheet only shows over the list, never over an open editor.
            if (editor == null) {
                // Dates in the sheet use WireFormats.DEFAULT_ZONE rather than a zone read here
                // from the device.
                RecipeDetailSheet(entry, state.detailLoading, state.sharing, actions, WireFormats.DEFAULT_ZONE)
            }
        }
        // Unlike the detail sheet, the usage sheet is not gated on the editor.
        state.usage?.let { usage -> RecipeUsageSheetView(usage, actions) }
        // Body text: pending.message wins when set. Otherwise detach picks the text filled with
        // linkedEntries, for example 4 linked entries gives the detach text with 4. Otherwise the
        // plain body is used. Title and confirm label switch only on blocked.
        state.pendingDeletion?.let { pending ->
            // A blocked deletion offers only a way out, no delete.
            ConfirmDialog(
                title = stringResource(
                    if (pending.blocked) R.string.recipes_delete_blocked_title
                    else R.string.recipes_delete_confirm,
                ),
                body = pending.message
                    ?: if (pending.detach) {
                        stringResource(R.string.recipes_delete_detach, pending.linkedEntries)
                    } else {
                        stringResource(R.string.recipes_delete_body)
                    },
                confirmLabel = stringResource(
                    if (pending.blocked) R.string.recipes_delete_close else R.string.recipes_detail_delete,
                ),
                dismissLabel = stringResource(R.string.recipes_delete_cancel),
                onConfirm = actions.onDeleteConfirmed,
                onDismiss = actions.onDeleteDismissed,
            )
        }
        // Last in the Box, so snackbars draw above every sheet and dialog.
        RecipesSnackbar(state, model)
    }
}

/**
 * The recipe sharing screen, which reloads the sharing state on arrival and asks
 * before removing a recipient.
 */
@Composable
internal fun RecipeSharingRoute(nav: LifeTrackNavigator, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // autoLoad is false because this route loads its own data through onSharingOpened below.
    val factory = remember(context) { recipesFactory(context.applicationContext, autoLoad = false) }
    val model: RecipesViewModel = viewModel(factory = factory)
    val state by model.state.collectAsStateWithLifecycle()
    val actions = remember(model, nav) { actionsOf(model, nav) }

    // Keyed on Unit, so sharing reloads once each time the route enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { model.onSharingOpened() }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        RecipeSharingScreen(
            rows = state.sharing,
            loading = state.sharingLoading,
            actions = actions,
            recipientDraft = state.recipientDraft,
            adding = state.addingRecipient,
            recipientError = state.recipientError,
            error = state.error,
        )
        // Body choice: a non-revoking removal names the recipient. A revoke with grantedRecipes 3
        // uses the plural text with count 3. A revoke with 0 uses pending.message, or the
        // recipient text when that is null.
        state.pendingRecipientRemoval?.let { pending ->
            // A revoking removal names how many granted recipes it touches.
            ConfirmDialog(
                title = stringResource(R.string.recipes_sharing_remove_title),
                body = when {
                    !pending.revoke ->
                        stringResource(R.string.recipes_sharing_remove_body, pending.recipient.displayName)
                    pending.grantedRecipes > 0 ->
                        pluralStringResource(
                            R.plurals.recipes_sharing_remove_granted,
                            pending.grantedRecipes,
                            pending.grantedRecipes,
                        )
                    else -> pending.message ?: stringResource(
                        R.string.recipes_sharing_remove_body,
                        pending.recipient.displayName,
                    )
                },
                confirmLabel = stringResource(
                    if (pending.revoke) R.string.recipes_sharing_remove_anyway
                    else R.string.recipes_sharing_remove_confirm,
                ),
                dismissLabel = stringResource(R.string.recipes_sharing_remove_cancel),
                onConfirm = actions.onRemoveRecipientConfirmed,
                onDismiss = actions.onRemoveRecipientDismissed,
            )
        }
        // Last in the Box so snackbars draw over the dialog.
        SharingSnackbar(state, model)
    }
}

/** Floats the model's one-shot messages and errors over the parent screen's own content. */
@Composable
private fun BoxScope.RecipesSnackbar(state: RecipesUiState, viewModel: RecipesViewModel) {
    // One host per composition of the helper. Snackbars queue on it, so a message and an error
    // show one after the other.
    val hostState = remember { SnackbarHostState() }
    state.message?.let { message ->
        val text = message.formatArg
            ?.let { stringResource(message.textRes, it) }
            ?: stringResource(message.textRes)
        // Keyed on message.id, so each message runs once even if recomposition rebuilds text.
        // showSnackbar suspends until the snackbar is dismissed or times out, and only then is
        // onMessageShown called.
        LaunchedEffect(message.id) {
            hostState.showSnackbar(text)
            viewModel.onMessageShown()
        }
    }
    // Errors show as a snackbar only once there is content behind them.
    state.error?.let { error ->
        if (state.recipes.isNotEmpty() || state.editor != null || state.usage != null) {
            // If the error leaves state or the gate closes before the snackbar ends, the effect is
            // cancelled and onErrorShown is not reached.
            LaunchedEffect(error) {
                hostState.showSnackbar(error)
                viewModel.onErrorShown()
            }
        }
    }
    SnackbarHost(hostState, modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding())
}

/**
 * Works like RecipesSnackbar, except errors are gated on the sharing rows instead of recipes,
 * editor or usage.
 */
@Composable
private fun BoxScope.SharingSnackbar(state: RecipesUiState, viewModel: RecipesViewModel) {
    val hostState = remember { SnackbarHostState() }
    state.message?.let { message ->
        val text = message.formatArg
            ?.let { stringResource(message.textRes, it) }
            ?: stringResource(message.textRes)
        LaunchedEffect(message.id) {
            hostState.showSnackbar(text)
            viewModel.onMessageShown()
        }
    }
    // Errors show as a snackbar only once the sharing list has loaded.
    state.error?.let { error ->
        if (state.sharing.isNotEmpty()) {
            // An empty sharing list leaves the error in state, where RecipeSharingScreen receives
            // it through its error parameter.
            LaunchedEffect(error) {
                hostState.showSnackbar(error)
                viewModel.onErrorShown()
            }
        }
    }
    SnackbarHost(hostState, modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding())
}

/**
 * autoLoad goes straight to RecipesViewModel. The list route keeps the default true and the
 * sharing route passes false.
 */
private fun recipesFactory(context: Context, autoLoad: Boolean = true): ViewModelProvider.Factory =
    viewModelFactory {
        initializer {
            // DataModule supplies both the repository and the drafts store from the same
            // application context.
            RecipesViewModel(
                repository = DataModule.recipeRepository(context),
                drafts = DataModule.recipeDrafts(context),
                autoLoad = autoLoad,
            )
        }
    }

/**
 * Most entries are direct method references to the model. onNewRecipe and onEdit both go through
 * onEditorOpened, with null or the chosen recipe. onUseRecipe picks the meal from FoodMath.mealAt
 * at the moment of the tap. onOpenSharing is the one entry that goes to the navigator.
 * onRetrySharing reuses onSharingOpened, so a retry reloads just as arriving does.
 */
private fun actionsOf(viewModel: RecipesViewModel, nav: LifeTrackNavigator) = RecipeActions(
    onQueryChange = viewModel::onQueryChange,
    onScopeChange = viewModel::onScopeChange,
    onRetry = viewModel::refresh,
    onRetrySharing = viewModel::onSharingOpened,
    onNewRecipe = { viewModel.onEditorOpened(null) },
    onRecipeOpened = viewModel::onRecipeOpened,
    onDetailDismissed = viewModel::onDetailDismissed,
    onEdit = { viewModel.onEditorOpened(it) },
    onCopy = viewModel::onCopy,
    onDeleteRequested = viewModel::onDeleteRequested,
    onDeleteDismissed = viewModel::onDeleteDismissed,
    onDeleteConfirmed = viewModel::onDeleteConfirmed,
    onUseRecipe = { recipe -> viewModel.onUsageOpened(recipe, FoodMath.mealAt(Instant.now())) },
    onOpenSharing = nav::openRecipeSharing,
    onEditorChange = viewModel::onEditorChange,
    onEditorDismissed = viewModel::onEditorDismissed,
    onDraftDiscarded = viewModel::onDraftDiscarded,
    onSave = viewModel::onSave,
    onPickerOpened = viewModel::onPickerOpened,
    onPickerDoorChanged = viewModel::onPickerDoorChanged,
    onPickerDismissed = viewModel::onPickerDismissed,
    onIngredientPicked = viewModel::onIngredientPicked,
    onIngredientRemoved = viewModel::onIngredientRemoved,
    onIngredientQuantityChange = viewModel::onIngredientQuantityChange,
    onUsageChange = viewModel::onUsageChange,
    onUsageDismissed = viewModel::onUsageDismissed,
    onUsageSubmit = viewModel::onUsageSubmit,
    onScaleChosen = viewModel::onScaleChosen,
    onAlwaysShareChange = viewModel::onAlwaysShareChange,
    onShareChange = viewModel::onShareChange,
    onRecipientDraftChange = viewModel::onRecipientDraftChange,
    onAddRecipient = viewModel::onAddRecipient,
    onAddRecipientById = viewModel::onAddRecipientById,
    onRemoveRecipientRequested = viewModel::onRemoveRecipientRequested,
    onRemoveRecipientDismissed = viewModel::onRemoveRecipientDismissed,
    onRemoveRecipientConfirmed = viewModel::onRemoveRecipientConfirmed,
)

/*
 * Lets the user choose a food as a recipe ingredient, either through a search screen or an inline
 * barcode scanner, and hands the chosen food back to the caller. A FoodsViewModel created with the
 * recipe-ingredient purpose holds all picker state; its state flow is collected here and drives
 * which screen is drawn. Its handlers, plus the host's door-switch and dismiss callbacks, are
 * merged into one actions object shared by the search, scanner, custom-food and overlay screens. A
 * picked food is forwarded once through onPicked and then reported back to the model as consumed.
 * Back presses close open layers in a fixed priority order before leaving the picker.
 */
package fr.sytavio.lifetrack.ui.recipes

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.app.ActivityCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.foods.FoodsRepository
import fr.sytavio.lifetrack.ui.foods.CustomFoodScreen
import fr.sytavio.lifetrack.ui.foods.FoodPurpose
import fr.sytavio.lifetrack.ui.foods.FoodsSearchScreen
import fr.sytavio.lifetrack.ui.foods.FoodsViewModel
import fr.sytavio.lifetrack.ui.foods.FoodsOverlays
import fr.sytavio.lifetrack.ui.foods.PickedFood
import fr.sytavio.lifetrack.ui.foods.ScannerScreen
import fr.sytavio.lifetrack.ui.foods.commonActions
import fr.sytavio.lifetrack.ui.foods.findActivity
import fr.sytavio.lifetrack.ui.foods.hasCameraPermission
import fr.sytavio.lifetrack.ui.foods.openAppSettings
import fr.sytavio.lifetrack.ui.foods.rememberFoodsRepository
import fr.sytavio.lifetrack.ui.theme.LifeTrackIcons
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * Keys the view model in the current ViewModelStoreOwner, so this picker gets its own
 * FoodsViewModel instance, apart from any stored under another key, and reuses it across
 * recompositions.
 */
private const val PICKER_KEY = "foods-as-recipe-ingredient"

/**
 * Host à but exclusif [FoodPurpose.RECIPE_INGREDIENT] : porte les deux portes d'entrée
 * (search + inline-scan) commutées par [door] ; le pick remonte via [onPicked].
 * Acquiert son propre repository si aucun n'est fourni.
 */
@Composable
fun RecipeIngredientPicker(
    door: IngredientDoor,
    onDoorChange: (IngredientDoor) -> Unit,
    onPicked: (PickedFood) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    repository: FoodsRepository = rememberFoodsRepository(),
) {
    val context = LocalContext.current
    // May be null when the context does not lead to an activity; it is only used for the
    // permission-rationale check below.
    val activity = remember(context) { context.findActivity() }
    val factory =
        remember(repository) {
            FoodsViewModel.factory(repository, purpose = FoodPurpose.RECIPE_INGREDIENT)
        }
    val model: FoodsViewModel = viewModel(key = PICKER_KEY, factory = factory)
    val state by model.state.collectAsStateWithLifecycle()
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            val rationale = activity?.let { ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.CAMERA) } ?: true
            model.onCameraPermissionResult(granted, rationale)
        }
    // Re-check the camera permission at entry and on every resume.
    LifecycleResumeEffect(Unit) {
        // Runs on the first resume and on every later one, so a permission granted or revoked in
        // system settings reaches the model when the user returns.
        model.onCameraPermissionChecked(context.hasCameraPermission())
        // LifecycleResumeEffect requires a pause/dispose block; nothing set up on resume needs
        // undoing.
        onPauseOrDispose { }
    }
    val picked = state.picked
    // Restarts only when the picked value changes. It reads the current state again, forwards a
    // non-null food to the host and then calls onPickedConsumed on the model.
    LaunchedEffect(picked) {
        val food = state.picked
        if (food != null) {
            onPicked(food)
            model.onPickedConsumed()
        }
    }
    // Back closes the topmost open layer first; only when none is open does it leave the picker.
    BackHandler {
        // The first open layer in this order wins. For example, if both the custom-food form and a
        // sheet are open, one back press cancels only the custom form, and a second one dismisses
        // the sheet.
        when {
            state.labelCapture != null -> model.onCloseLabelCapture()
            state.customForm != null -> model.onCancelCustomFood()
            state.cookingForm != null -> model.onDismissCookingDeclare()
            state.measureForm != null -> model.onDismissMeasure()
            state.sheet != null -> model.onDismissSheet()
            state.manualBarcode != null -> model.onDismissManualBarcode()
            else -> onDismiss()
        }
    }
    // Rebuilt only when one of these keys changes. Any handler not overridden here comes from
    // commonActions(model).
    val actions =
        remember(model, context, permissionLauncher, onDoorChange, onDismiss) {
            commonActions(model).copy(
                onQueryChange = model::onQueryChange,
                onClearQuery = model::onClearQuery,
                onRetrySearch = model::onRetrySearch,
                onRefreshSections = model::refreshSections,
                onPickProduct = model::onPickProduct,
                onPickFrequent = model::onPickFrequent,
                onPickRecent = model::onPickRecent,
                onQuickLogFrequent = model::onQuickLogFrequent,
                onBarcodeDetected = model::onBarcodeDetected,
                onRequestCameraPermission = { permissionLauncher.launch(Manifest.permission.CAMERA) },
                onOpenAppSettings = { context.openAppSettings() },
                onToggleTorch = model::onToggleTorch,
                onRetryScan = model::onRetryScan,
                onOpenManualBarcode = model::onOpenManualBarcode,
                onManualBarcodeChange = model::onManualBarcodeChange,
                onManualBarcodeSubmit = model::onManualBarcodeSubmit,
                onDismissManualBarcode = model::onDismissManualBarcode,
                onCreateCustomFood = model::onCreateCustomFood,
                onCloseScanner = onDismiss,
                // The door swaps are delegated to the host through [onDoorChange].
                onOpenScanner = { onDoorChange(IngredientDoor.SCAN) },
                onOpenSearch = { onDoorChange(IngredientDoor.SEARCH) },
            )
        }
    // Fills the whole screen with the theme background, so the picker fully covers whatever the
    // host shows underneath.
    Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Box(modifier = Modifier.fillMaxSize()) {
            val customFormState = state.customForm
            // An open custom-food form takes precedence over the door. The form's state is read
            // into a local value so the null check and the use refer to the same value.
            if (customFormState != null) {
                // The custom-food creator takes the whole picker surface: no header, no door toggle.
                CustomFoodScreen(state = customFormState, actions = actions)
            } else if (door == IngredientDoor.SCAN) {
                // Inline scan door.
                ScannerScreen(state = state, actions = actions)
            } else {
                // Only the search door shows the picker header. The scanner and custom-food
                // screens draw without it.
                Column(modifier = Modifier.fillMaxSize()) {
                    PickerHeader(onDismiss = onDismiss)
                    FoodsSearchScreen(state = state, actions = actions)
                }
            }
            // Drawn after the chosen screen inside the Box, so overlays stack on top of the
            // scanner, search or custom-food screen alike.
            FoodsOverlays(state = state, actions = actions)
        }
    }
}

/**
 * Title row for the search door. Its back icon calls onDismiss directly, which leaves the picker
 * even while an overlay layer is open.
 */
@Composable
private fun PickerHeader(onDismiss: () -> Unit) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(start = LifeTrackSpacing.small, top = LifeTrackSpacing.small, end = LifeTrackSpacing.gutter),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onDismiss) {
            Icon(
                imageVector = LifeTrackIcons.ArrowBack,
                contentDescription = stringResource(R.string.food_cancel),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text(
            text = stringResource(R.string.recipes_ingredient_picker_title),
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

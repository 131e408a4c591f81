package fr.sytavio.lifetrack.ui.foods

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.foods.FoodsRepository
import fr.sytavio.lifetrack.ui.cooking.CookingDeclareActions
import fr.sytavio.lifetrack.ui.cooking.CookingDeclareSheetHost
import fr.sytavio.lifetrack.ui.measure.MeasureActions
import fr.sytavio.lifetrack.ui.measure.MeasureSheetHost
import fr.sytavio.lifetrack.ui.navigation.FoodsRoute
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import fr.sytavio.lifetrack.ui.recipes.RecipeQuickAccessOverlay
import fr.sytavio.lifetrack.ui.recipes.recipeSearchSection
import fr.sytavio.lifetrack.ui.recipes.rememberRecipeQuickAccess
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * Wires the Foods search state + repository to [FoodsSearchScreen] and the shared overlays.
 *
 * [requestedMeal] pre-selects the meal picker: it is handed to the view model on entry and again
 * whenever it changes; [requestedDate] likewise sets the journal day the foods are logged into.
 */
@Composable
fun FoodsSearchRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
    requestedMeal: String? = null,
    requestedDate: String? = null,
    repository: FoodsRepository = rememberFoodsRepository(),
) {
    val context = LocalContext.current
    // Null when no Activity is found in the Context chain; the rationale flag then defaults to
    // true.
    val activity = remember(context) { context.findActivity() }
    // The factory is used only when the view model is first created for this owner. A different
    // repository passed on a later composition does not reach an existing instance.
    val viewModel: FoodsViewModel = viewModel(
        factory = FoodsViewModel.factory(repository),
    )
    // Collection stops while the lifecycle is below STARTED and resumes with the latest value.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Applied on entry and again for every distinct [requestedMeal].
    LaunchedEffect(requestedMeal) { viewModel.onRequestedMeal(requestedMeal) }
    LaunchedEffect(requestedDate) { viewModel.onRequestedDate(requestedDate) }

    // Refresh the sections on every resume (the initial one included).
    LifecycleResumeEffect(Unit) {
        viewModel.refreshSections()
        // LifecycleResumeEffect requires an onPauseOrDispose block; there is nothing to undo here.
        onPauseOrDispose { }
    }

    // Camera permission prompt; the result is reported together with whether the rationale
    // should be shown (true when no Activity can be found).
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        val showRationale = activity?.let {
            // This returns false both before the first request and after a permanent denial.
            // Together with granted, it lets the view model tell those apart.
            ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.CAMERA)
        } ?: true
        viewModel.onCameraPermissionResult(granted, showRationale)
    }
    // Re-check the camera permission whenever label capture opens.
    LaunchedEffect(state.labelCapture != null) {
        // The effect key is the open/closed flag, not the capture itself, so edits inside an open
        // capture don't re-run the check. The null test skips the run that happens on closing.
        if (state.labelCapture != null) {
            viewModel.onCameraPermissionChecked(context.hasCameraPermission())
        }
    }

    // The handler is enabled only while one of these five overlays is open; otherwise back falls
    // through to normal navigation. So the else branch below is reached only when sheet is
    // non-null.
    val backHandled = state.customForm != null || state.measureForm != null || state.sheet != null ||
        state.cookingForm != null || state.labelCapture != null
    BackHandler(backHandled) {
        // Close the TOP overlay only (innermost first): label capture → custom-food form →
        // cooking → measure → quantity+meal sheet.
        when {
            // One overlay closes per back press, in this order, even when several are open at
            // once.
            state.labelCapture != null -> viewModel.onCloseLabelCapture()
            state.customForm != null -> viewModel.onCancelCustomFood()
            state.cookingForm != null -> viewModel.onDismissCookingDeclare()
            state.measureForm != null -> viewModel.onDismissMeasure()
            else -> viewModel.onDismissSheet()
        }
    }

    // Rebuilt only when one of the keys changes. The method references and lambdas capture the
    // viewModel, nav, context and launcher instances from when they were built, so all four must
    // be keys.
    val actions = remember(viewModel, nav, context, cameraPermissionLauncher) {
        // Every handler that commonActions does not pass keeps the FoodsActions constructor
        // default until it is overwritten here.
        commonActions(viewModel).copy(
            onQueryChange = viewModel::onQueryChange,
            onClearQuery = viewModel::onClearQuery,
            onRetrySearch = viewModel::onRetrySearch,
            onRefreshSections = viewModel::refreshSections,
            onPickProduct = viewModel::onPickProduct,
            onPickFrequent = viewModel::onPickFrequent,
            onPickRecent = viewModel::onPickRecent,
            onQuickLogFrequent = viewModel::onQuickLogFrequent,
            onCreateCustomFood = viewModel::onCreateCustomFood,
            onToggleTorch = viewModel::onToggleTorch,
            onOpenScanner = nav::openScanner,
            // Recipe affordances: browse the library or start composing a recipe.
            onOpenRecipes = nav::openRecipes,
            onComposeRecipe = nav::openComposeRecipe,
            onRequestCameraPermission = {
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            },
            // "Open Settings" button of the permission rationale.
            onOpenAppSettings = { context.openAppSettings() },
        )
    }

    // Recipes quick-access state, built here and handed to the search section and overlay.
    val recipeAccess = rememberRecipeQuickAccess(
        query = state.search.query,
        meal = state.explicitMeal,
    )
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The !! is needed because state is a delegated property, which Kotlin cannot smart-cast
        // after the null check.
        if (state.customForm != null) {
            CustomFoodScreen(state.customForm!!, actions)
        } else {
            FoodsSearchScreen(state, actions) {
                recipeSearchSection(recipeAccess, nav::openRecipes)
            }
        }
        // Box children stack in call order. The overlays sit above whichever surface is shown, and
        // the recipe overlay sits above them all.
        FoodsOverlays(state, actions)
        // Logged confirmation banner, as on the scanner.
        state.lastLogged?.let { confirmation ->
            LoggedBanner(
                confirmation,
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(LifeTrackSpacing.gutter)
                    .navigationBarsPadding(),
            )
        }
        // Recipes quick-access modal over the whole screen.
        RecipeQuickAccessOverlay(recipeAccess, viewModel::refreshSections)
    }
}

/**
 * Wires the Foods barcode-scan state + repository to [ScannerScreen] and the shared overlays.
 * The camera permission launcher reports the decline together with the rationale flag.
 */
@Composable
fun FoodsScannerRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
    repository: FoodsRepository = rememberFoodsRepository(),
) {
    val context = LocalContext.current
    val activity = remember(context) { context.findActivity() }
    val viewModel: FoodsViewModel = viewModel(
        factory = FoodsViewModel.factory(repository),
    )
    val state by viewModel.state.collectAsStateWithLifecycle()

    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        // shouldShowRequestPermissionRationale() is false once "don't ask again" was ticked;
        // true is assumed when no Activity can be found.
        val showRationale = activity?.let {
            ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.CAMERA)
        } ?: true
        viewModel.onCameraPermissionResult(granted, showRationale)
    }
    // Re-check the permission on every resume, e.g. after returning from the app settings.
    LifecycleResumeEffect(Unit) {
        // This also runs on the first resume, giving the initial permission state. Nothing needs
        // undoing on pause.
        viewModel.onCameraPermissionChecked(context.hasCameraPermission())
        onPauseOrDispose { }
    }

    // Back closes the topmost overlay first, then leaves the scanner.
    BackHandler {
        // Always enabled, so the system back never acts directly on this route. With no overlay
        // open, it navigates up through nav.
        when {
            // Innermost first: label capture → custom-food form → cooking → measure →
            // quantity+meal sheet → manual barcode → navigate up.
            state.labelCapture != null -> viewModel.onCloseLabelCapture()
            state.customForm != null -> viewModel.onCancelCustomFood()
            state.cookingForm != null -> viewModel.onDismissCookingDeclare()
            state.measureForm != null -> viewModel.onDismissMeasure()
            state.sheet != null -> viewModel.onDismissSheet()
            // Checked only after the state overlays, so a sheet opened over the manual-barcode
            // entry closes first.
            state.manualBarcode != null -> viewModel.onDismissManualBarcode()
            else -> nav.navigateUp()
        }
    }

    // Keyed on every instance the handlers capture, so no stale viewModel, nav, context or
    // launcher is kept.
    val actions = remember(viewModel, nav, context, permissionLauncher) {
        commonActions(viewModel).copy(
            onBarcodeDetected = viewModel::onBarcodeDetected,
            onRequestCameraPermission = {
                permissionLauncher.launch(Manifest.permission.CAMERA)
            },
            // "Open Settings" button of the permission rationale.
            onOpenAppSettings = { context.openAppSettings() },
            onToggleTorch = viewModel::onToggleTorch,
            onRetryScan = viewModel::onRetryScan,
            // Typed-barcode entry.
            onOpenManualBarcode = viewModel::onOpenManualBarcode,
            onManualBarcodeChange = viewModel::onManualBarcodeChange,
            onManualBarcodeSubmit = viewModel::onManualBarcodeSubmit,
            onDismissManualBarcode = viewModel::onDismissManualBarcode,
            onCloseScanner = { nav.navigateUp() },
            // Re-open the Foods tab.
            onOpenSearch = { nav.openTab(FoodsRoute()) },
        )
    }
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The custom-food form takes over the scanner surface.
        if (state.customForm != null) {
            // The !! is needed because state is a delegated property, so the null check does not
            // smart-cast it.
            CustomFoodScreen(state.customForm!!, actions)
        } else {
            ScannerScreen(state, actions)
        }
        // State overlays over either surface.
        FoodsOverlays(state, actions)
    }
}

/** Overlays shared by the manual-search and barcode-scanner hosts: label capture, portion sheet,
 *  cooking and measure sheets, delete dialog and the bottom-center snackbar. */
@Composable
fun BoxScope.FoodsOverlays(state: FoodsUiState, actions: FoodsActions) {
    // Drawn first, so the portion, cooking and measure sheets, the delete dialog and the snackbar
    // all render above the label capture.
    state.labelCapture?.let { label ->
        NutritionOcrScreen(
            capture = label,
            permission = state.cameraPermission,
            actions = actions,
            torchOn = state.torchOn,
        )
    }
    state.sheet?.let { PortionSheetHost(it, actions) }
    state.cookingForm?.let { CookingDeclareSheetHost(it, actions.asCookingActions()) }
    state.measureForm?.let { MeasureSheetHost(it, actions.asMeasureActions()) }
    state.pendingDeletion?.let { DeleteFoodDialog(it, state.busy, actions) }
    FoodsSnackbar(state, actions)
}

/** The actions the cooking declaration derives: the same handlers as the member names. */
fun FoodsActions.asCookingActions() = CookingDeclareActions(
    onStateChange = onCookingStateChange,
    onModeToggle = onCookingModeToggle,
    onRawChange = onCookingRawChange,
    onCookedChange = onCookingCookedChange,
    onRatioChange = onCookingRatioChange,
    onSave = onSaveCooking,
    onClear = onClearCooking,
    onDismiss = onDismissCookingDeclare,
)

/** Storage-unit declaration sheet actions — same handlers as the member names. */
fun FoodsActions.asMeasureActions() = MeasureActions(
    onNameChange = onMeasureNameChange,
    onModeToggle = onMeasureModeToggle,
    onCountChange = onMeasureCountChange,
    onTotalChange = onMeasureTotalChange,
    onWeightChange = onMeasureWeightChange,
    onSave = onSaveMeasure,
    onRemove = onRemoveMeasure,
    onDismiss = onDismissMeasure,
)

/** The interaction wiring BOTH hosts share — everything except the search-entry and
 *  scanner-only (barcode/permission/torch/manual-barcode) handlers. Each host copies this
 *  over its own bindings. */
fun commonActions(viewModel: FoodsViewModel): FoodsActions = FoodsActions(
    onAmountChange = viewModel::onAmountChange,
    onPickPortion = viewModel::onPickPortion,
    onMealChange = viewModel::onMealChange,
    onConfirmLog = viewModel::onConfirmLog,
    onDismissSheet = viewModel::onDismissSheet,
    onCustomFieldChange = viewModel::onCustomFieldChange,
    onCustomUnitChange = viewModel::onCustomUnitChange,
    onCustomScaleChange = viewModel::onCustomScaleChange,
    onCustomSweetenersChange = viewModel::onCustomSweetenersChange,
    onToggleCustomDetails = viewModel::onToggleCustomDetails,
    onSaveCustomFood = viewModel::onSaveCustomFood,
    onCancelCustomFood = viewModel::onCancelCustomFood,
    onEditCustomFood = viewModel::onEditCustomFood,
    onDeleteCustomFood = viewModel::onDeleteCustomFood,
    onConfirmDeleteCustomFood = viewModel::onConfirmDeleteCustomFood,
    onDismissDeleteCustomFood = viewModel::onDismissDeleteCustomFood,
    onOpenLabelCapture = viewModel::onOpenLabelCapture,
    onCloseLabelCapture = viewModel::onCloseLabelCapture,
    onCaptureLabel = viewModel::onCaptureLabel,
    onLabelTextRecognised = viewModel::onLabelTextRecognised,
    onLabelCaptureFailed = viewModel::onLabelCaptureFailed,
    onPickLabelColumn = viewModel::onPickLabelColumn,
    onWeighedStateChange = viewModel::onWeighedStateChange,
    onOpenCookingDeclare = viewModel::onOpenCookingDeclare,
    onCookingStateChange = viewModel::onCookingStateChange,
    onCookingModeToggle = viewModel::onCookingModeToggle,
    onCookingRawChange = viewModel::onCookingRawChange,
    onCookingCookedChange = viewModel::onCookingCookedChange,
    onCookingRatioChange = viewModel::onCookingRatioChange,
    onSaveCooking = viewModel::onSaveCooking,
    onClearCooking = viewModel::onClearCooking,
    onDismissCookingDeclare = viewModel::onDismissCookingDeclare,
    onOpenMeasure = viewModel::onOpenMeasure,
    onMeasureNameChange = viewModel::onMeasureNameChange,
    onMeasureModeToggle = viewModel::onMeasureModeToggle,
    onMeasureCountChange = viewModel::onMeasureCountChange,
    onMeasureTotalChange = viewModel::onMeasureTotalChange,
    onMeasureWeightChange = viewModel::onMeasureWeightChange,
    onSaveMeasure = viewModel::onSaveMeasure,
    onRemoveMeasure = viewModel::onRemoveMeasure,
    onDismissMeasure = viewModel::onDismissMeasure,
    onMessageShown = viewModel::onMessageShown,
)

/** Surfaces one-shot [FoodsUiState.message]s as snackbars: each message id is shown once,
 *  then reported through [FoodsActions.onMessageShown]. Anchored bottom-center above the
 *  navigation bar. */
@Composable
fun BoxScope.FoodsSnackbar(state: FoodsUiState, actions: FoodsActions) {
    // Remembered for as long as FoodsSnackbar stays in composition; a snackbar that is showing is
    // lost with it.
    val snackbarHostState = remember { SnackbarHostState() }
    val message = state.message
    if (message != null) {
        // Resolved during composition because stringResource is composable and cannot be called
        // inside the LaunchedEffect coroutine.
        val text = message.formatArg?.let { stringResource(message.textRes, it) }
            ?: stringResource(message.textRes)
        // Keyed on the id, so a message is shown once, however often the screen recomposes.
        // showSnackbar suspends until the snackbar is dismissed or times out. If a new id arrives,
        // or the message turns null first, this coroutine is cancelled before onMessageShown runs
        // for the old id.
        LaunchedEffect(message.id) {
            snackbarHostState.showSnackbar(text)
            actions.onMessageShown(message.id)
        }
    }
    SnackbarHost(
        hostState = snackbarHostState,
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .navigationBarsPadding(),
    )
}

@Composable
fun rememberFoodsRepository(): FoodsRepository {
    val context = LocalContext.current
    // The application context keeps the repository from holding an Activity. The same repository
    // is reused until the Context changes.
    return remember(context) { DataModule.foodsRepository(context.applicationContext) }
}

/**
 * Only a GRANTED result counts; any other result reads as false.
 */
fun Context.hasCameraPermission(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
        PackageManager.PERMISSION_GRANTED

fun Context.openAppSettings() {
    // The app's own details page in the system settings. FLAG_ACTIVITY_NEW_TASK so the call
    // also works from a non-Activity Context.
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", packageName, null),
    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // A failed start is swallowed; the button then simply does nothing.
    runCatching { startActivity(intent) }
        .recoverCatching { cause ->
            if (cause !is ActivityNotFoundException && cause !is SecurityException) throw cause
        }
}

/** Walk [this] chain of [Context.baseContext] to find the hosting [Activity]. Needed by
 *  [ActivityCompat.shouldShowRequestPermissionRationale] which takes an Activity. */
tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

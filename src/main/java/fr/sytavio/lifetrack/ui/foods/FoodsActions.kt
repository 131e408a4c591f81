/*
 * Groups every user event the foods screen can raise (search, row picking, the log sheet, cooking
 * and measure sheets, the barcode scanner, custom foods, label text capture, messages and
 * navigation) into one immutable value, so a single parameter carries them all. The class holds no
 * state and runs no logic of its own; each property is only a function slot, and any slot left
 * unset does nothing. Callers set just the slots they need through named arguments or copy(),
 * which returns a new bundle and leaves the source untouched. As with any data class, equals
 * compares each slot, and Kotlin lambdas compare by identity, so two bundles are equal only when
 * every slot holds the same function object.
 */
package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.data.foods.RecentFood
import fr.sytavio.lifetrack.data.nutriscore.NutriScale
import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.sync.food.FrequentFood
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.PortionChoice
import fr.sytavio.lifetrack.ui.cooking.CookingForm

/**
 * Callbacks of the foods screen, kept as a single bundle.
 *
 * Every callback defaults to a no-op; [NoOp] is the all-default instance.
 */
data class FoodsActions(
    // Search
    val onQueryChange: (String) -> Unit = {},
    val onClearQuery: () -> Unit = {},
    val onRetrySearch: () -> Unit = {},
    val onRefreshSections: () -> Unit = {},

    // Picking a row
    val onPickProduct: (FoodProduct) -> Unit = {},
    val onPickFrequent: (FrequentFood) -> Unit = {},
    val onPickRecent: (RecentFood) -> Unit = {},
    val onQuickLogFrequent: (FrequentFood) -> Unit = {},

    // Log sheet
    val onAmountChange: (String) -> Unit = {},
    val onPickPortion: (PortionChoice) -> Unit = {},
    val onMealChange: (Meal) -> Unit = {},
    val onConfirmLog: () -> Unit = {},
    val onDismissSheet: () -> Unit = {},

    val onWeighedStateChange: (Boolean?) -> Unit = {},

    // ── Cooking declaration ─────────────────────────────────────────────────
    val onOpenCookingDeclare: () -> Unit = {},
    val onCookingStateChange: (CookingForm.SheetState) -> Unit = {},
    val onCookingModeToggle: () -> Unit = {},
    val onCookingRawChange: (String) -> Unit = {},
    val onCookingCookedChange: (String) -> Unit = {},
    val onCookingRatioChange: (String) -> Unit = {},
    val onSaveCooking: () -> Unit = {},
    /** Clears the cooking declaration. */
    val onClearCooking: () -> Unit = {},
    val onDismissCookingDeclare: () -> Unit = {},

    // ── Measure sheet ───────────────────────────────────────────────────────
    val onOpenMeasure: () -> Unit = {},
    val onMeasureNameChange: (String) -> Unit = {},
    val onMeasureModeToggle: () -> Unit = {},
    val onMeasureCountChange: (String) -> Unit = {},
    val onMeasureTotalChange: (String) -> Unit = {},
    val onMeasureWeightChange: (String) -> Unit = {},
    val onSaveMeasure: () -> Unit = {},
    val onRemoveMeasure: (Long) -> Unit = {},
    val onDismissMeasure: () -> Unit = {},

    // Barcode scanner
    val onBarcodeDetected: (String) -> Unit = {},
    val onRequestCameraPermission: () -> Unit = {},
    val onOpenAppSettings: () -> Unit = {},
    val onToggleTorch: () -> Unit = {},
    val onRetryScan: () -> Unit = {},
    val onOpenManualBarcode: () -> Unit = {},
    val onManualBarcodeChange: (String) -> Unit = {},
    val onManualBarcodeSubmit: () -> Unit = {},
    val onDismissManualBarcode: () -> Unit = {},

    // Custom food
    val onCreateCustomFood: () -> Unit = {},
    val onCustomFieldChange: (CustomField, String) -> Unit = { _, _ -> },
    val onCustomUnitChange: (FoodUnit) -> Unit = {},
    val onCustomScaleChange: (NutriScale) -> Unit = {},
    val onCustomSweetenersChange: (Boolean) -> Unit = {},
    val onToggleCustomDetails: () -> Unit = {},
    val onSaveCustomFood: () -> Unit = {},
    val onCancelCustomFood: () -> Unit = {},
    val onEditCustomFood: (FoodProduct) -> Unit = {},
    val onDeleteCustomFood: (FoodProduct) -> Unit = {},
    val onConfirmDeleteCustomFood: () -> Unit = {},
    val onDismissDeleteCustomFood: () -> Unit = {},

    // Label capture (OCR)
    val onOpenLabelCapture: () -> Unit = {},
    val onCloseLabelCapture: () -> Unit = {},
    val onCaptureLabel: () -> Unit = {},
    val onLabelTextRecognised: (String, String?) -> Unit = { _, _ -> },
    val onLabelCaptureFailed: () -> Unit = {},
    val onPickLabelColumn: (Int) -> Unit = {},

    // Messages
    val onMessageShown: (Long) -> Unit = {},

    // Scanner
    val onCloseScanner: () -> Unit = {},
    /** Opens the scanner sheet. Distinct from [onRequestCameraPermission]. */
    val onOpenScanner: () -> Unit = {},
    /** Opens the search. */
    val onOpenSearch: () -> Unit = {},
    /** Opens the saved-recipe catalogue. */
    val onOpenRecipes: () -> Unit = {},
    /** Opens the recipe composer. */
    val onComposeRecipe: () -> Unit = {},
) {
    // Holds NoOp, a single shared instance made once when the companion is first used, so callers
    // can reuse it rather than build a fresh empty bundle each time. Invoking any of its callbacks
    // has no effect: NoOp.onQueryChange("apple") or NoOp.onPickLabelColumn(2) just return Unit. It
    // also works as a base for copy(): NoOp.copy(onConfirmLog = save) gives a bundle where only
    // the log confirmation does anything and every other slot stays empty. Since copy() returns a
    // new object, NoOp itself is never changed, and later users still get a bundle that does
    // nothing.
    companion object {
        val NoOp = FoodsActions()
    }
}

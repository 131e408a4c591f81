/*
 * Every preview body is stored once as a composable lambda value in this object, and the previews
 * in FoodsPreviews.kt reuse them. Most "Content" lambdas build one screen from a fixed state and
 * FoodsActions.NoOp, and the matching "Preview" lambda wraps that content in a Surface with a
 * theme colour. The other previews call their screen directly. Most states start from the Loaded
 * fixture and change one or two fields with copy, so each variant differs from the baseline only
 * in what it overrides. Camera-based screens receive a separate viewfinder lambda that forwards
 * its Modifier to FakeViewfinder.
 */
package fr.sytavio.lifetrack.ui.foods

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fr.sytavio.lifetrack.sync.food.FoodUnit
import java.time.Instant

/** Shared composable lambdas used by the previews declared in FoodsPreviews.kt. */
@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsFoodsPreviewsKt {
    /**
     * Baseline search screen: the Loaded fixture unchanged, with NoOp actions so any tap in the
     * preview does nothing.
     */
    internal val sectionsContent: @Composable () -> Unit =
        @Composable {
            FoodsSearchScreen(
                state = Loaded,
                actions = FoodsActions.NoOp,
            )
        }

    /**
     * Passing the content lambda by reference draws it on the theme background colour. Every
     * search-screen preview below follows the same wrap pattern.
     */
    internal val sectionsPreview: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.background, content = sectionsContent)
        }

    /**
     * A default-constructed FoodsUiState() is passed unchanged, so this preview shows whatever the
     * defaults produce. Changing those defaults changes what this loading preview renders.
     */
    internal val sectionsLoadingContent: @Composable () -> Unit =
        @Composable {
            FoodsSearchScreen(state = FoodsUiState(), actions = FoodsActions.NoOp)
        }

    internal val sectionsLoadingPreview: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.background, content = sectionsLoadingContent)
        }

    internal val sectionsFailedContent: @Composable () -> Unit =
        @Composable {
            // Both sections fail with the same message, to show the error layout of each.
            FoodsSearchScreen(
                state = FoodsUiState(
                    frequents = SectionState.Failed(message = "Serveur injoignable. Vérifie ta connexion."),
                    recents = SectionState.Failed(message = "Serveur injoignable. Vérifie ta connexion."),
                ),
                actions = FoodsActions.NoOp,
            )
        }

    /**
     * Same background Surface wrap as the other search-screen previews, around the two-section
     * failure content.
     */
    internal val sectionsFailedPreview: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.background, content = sectionsFailedContent)
        }

    /**
     * copy keeps Loaded's sections and replaces only search, so the sections stay the same as in
     * the baseline. The results list holds two fixtures, Nutella and Incomplete, so both appear in
     * one list.
     */
    internal val resultsContent: @Composable () -> Unit =
        @Composable {
            FoodsSearchScreen(
                state = Loaded.copy(
                    search = SearchState(
                        query = "nutella",
                        results = listOf(Nutella, Incomplete),
                    ),
                ),
                actions = FoodsActions.NoOp,
            )
        }

    internal val resultsPreview: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.background, content = resultsContent)
        }

    /**
     * Only query is set. results and errorMessage keep their SearchState defaults, so this preview
     * relies on those defaults to render the no-result case.
     */
    internal val noResultContent: @Composable () -> Unit =
        @Composable {
            FoodsSearchScreen(
                state = Loaded.copy(search = SearchState(query = "tarte de mamie")),
                actions = FoodsActions.NoOp,
            )
        }

    internal val noResultPreview: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.background, content = noResultContent)
        }

    /**
     * errorMessage is set alongside a query, so the search error appears with the query still in
     * place.
     */
    internal val searchFailedContent: @Composable () -> Unit =
        @Composable {
            FoodsSearchScreen(
                state = Loaded.copy(search = SearchState(query = "yaourt", errorMessage = "Session expirée. Reconnecte-toi.")),
                actions = FoodsActions.NoOp,
            )
        }

    internal val searchFailedPreview: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.background, content = searchFailedContent)
        }

    /**
     * Uses the ready-made SearchSheet fixture, unlike the Incomplete and OwnFood sheets below,
     * which are built through PortionSheet.open.
     */
    internal val portionSheetContent: @Composable () -> Unit =
        @Composable {
            PortionSheetContent(sheet = SearchSheet, actions = FoodsActions.NoOp)
        }

    /**
     * The portion sheet previews are drawn on surfaceContainerLow rather than background, unlike
     * the full-screen previews.
     */
    internal val portionSheetPreview: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.surfaceContainerLow, content = portionSheetContent)
        }

    internal val portionSheetIncompleteContent: @Composable () -> Unit =
        @Composable {
            // A fixed Instant keeps the sheet's rendering independent of the clock, so the preview
            // does not change from day to day.
            PortionSheetContent(
                sheet = PortionSheet.open(
                    product = Incomplete,
                    now = Instant.parse("2026-08-15T12:30:00Z"),
                    idempotencyKey = "preview",
                ),
                actions = FoodsActions.NoOp,
            )
        }

    internal val portionSheetIncompletePreview: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.surfaceContainerLow, content = portionSheetIncompleteContent)
        }

    /**
     * Each camera preview gets its own viewfinder lambda, although all of them forward the
     * modifier unchanged to FakeViewfinder. Any sizing the screen applies through that Modifier
     * reaches FakeViewfinder.
     */
    internal val scanningViewfinder: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    /**
     * Only cameraPermission is changed from Loaded. scan keeps Loaded's value, which this preview
     * shows as the scanning state.
     */
    internal val scannerScanningPreview: @Composable () -> Unit =
        @Composable {
            ScannerScreen(
                state = Loaded.copy(cameraPermission = CameraPermission.GRANTED),
                actions = FoodsActions.NoOp,
                viewfinder = scanningViewfinder,
            )
        }

    internal val resolvingViewfinder: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    internal val scannerResolvingPreview: @Composable () -> Unit =
        @Composable {
            // Resolving shows the lookup in progress over the live viewfinder.
            ScannerScreen(
                state = Loaded.copy(
                    cameraPermission = CameraPermission.GRANTED,
                    scan = ScanState.Resolving(barcode = "3017624010701"),
                ),
                actions = FoodsActions.NoOp,
                viewfinder = resolvingViewfinder,
            )
        }

    internal val failedViewfinder: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    /**
     * ScanState.Failed carries both the barcode that was looked up and the message to show.
     */
    internal val scannerFailedPreview: @Composable () -> Unit =
        @Composable {
            ScannerScreen(
                state = Loaded.copy(
                    cameraPermission = CameraPermission.GRANTED,
                    scan = ScanState.Failed(
                        barcode = "3017624010701",
                        message = "Serveur injoignable. Vérifie ta connexion.",
                    ),
                ),
                actions = FoodsActions.NoOp,
                viewfinder = failedViewfinder,
            )
        }

    internal val confirmationViewfinder: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    /**
     * lastLogged carries a confirmation with outcome OFFLINE and a fixed Instant. Its quantity,
     * unit and kcal are passed as given and are not computed here. The id and fields are fixed
     * values, so the confirmation looks the same on every render.
     */
    internal val scannerConfirmationPreview: @Composable () -> Unit =
        @Composable {
            ScannerScreen(
                state = Loaded.copy(
                    cameraPermission = CameraPermission.GRANTED,
                    lastLogged = LoggedConfirmation(
                        id = 1L,
                        name = "Nutella pâte à tartiner",
                        quantity = 30.0,
                        unit = FoodUnit.GRAM,
                        kcal = 162,
                        outcome = LogOutcome.OFFLINE,
                        at = Instant.parse("2026-08-15T18:00:00Z"),
                    ),
                ),
                actions = FoodsActions.NoOp,
                viewfinder = confirmationViewfinder,
            )
        }

    /**
     * No viewfinder argument is passed, so ScannerScreen's default for that parameter applies.
     * Permission is DENIED_PERMANENTLY here rather than GRANTED.
     */
    internal val scannerPermissionRefusedPreview: @Composable () -> Unit =
        @Composable {
            ScannerScreen(
                state = Loaded.copy(cameraPermission = CameraPermission.DENIED_PERMANENTLY),
                actions = FoodsActions.NoOp,
            )
        }

    /**
     * The form carries a barcode and a name. The barcode is what separates this scan-started form
     * from the search-started one below, which has none.
     */
    internal val customFoodFromScanPreview: @Composable () -> Unit =
        @Composable {
            CustomFoodScreen(
                state = CustomFoodForm(barcode = "2000000000017", name = "Pain aux graines"),
                actions = FoodsActions.NoOp,
            )
        }

    internal val customFoodFromSearchPreview: @Composable () -> Unit =
        @Composable {
            // The MILLILITRE unit and the serving show the volume variant of the form.
            CustomFoodScreen(
                state = CustomFoodForm(
                    name = "Tarte de mamie",
                    unit = FoodUnit.MILLILITRE,
                    servingSize = "312",
                ),
                actions = FoodsActions.NoOp,
            )
        }

    /**
     * CustomFoodForm.of builds the form from the existing OwnFood product, so the fields are
     * prefilled as when editing.
     */
    internal val customFoodEditingPreview: @Composable () -> Unit =
        @Composable {
            CustomFoodScreen(
                state = CustomFoodForm.of(OwnFood),
                actions = FoodsActions.NoOp,
            )
        }

    /**
     * applying is called on a base form that has only a name set. It takes the first column of
     * LabelPreviewReading and that same reading. photoPath is null, so no label photo is attached.
     */
    internal val customFoodFromLabelPreview: @Composable () -> Unit =
        @Composable {
            CustomFoodScreen(
                state = CustomFoodForm(name = "Biscuits sablés").applying(
                    column = LabelPreviewReading.columns.first(),
                    reading = LabelPreviewReading,
                    photoPath = null,
                ),
                actions = FoodsActions.NoOp,
            )
        }

    internal val framingViewfinder: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    /**
     * Label capture in the Framing state with permission granted. The capture and permission are
     * passed directly rather than through a FoodsUiState.
     */
    internal val labelCaptureFramingPreview: @Composable () -> Unit =
        @Composable {
            NutritionOcrScreen(
                capture = LabelCapture.Framing,
                permission = CameraPermission.GRANTED,
                actions = FoodsActions.NoOp,
                viewfinder = framingViewfinder,
            )
        }

    internal val readingViewfinder: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    internal val labelCaptureReadingPreview: @Composable () -> Unit =
        @Composable {
            // Reading shows the in-progress state of the capture.
            NutritionOcrScreen(
                capture = LabelCapture.Reading,
                permission = CameraPermission.GRANTED,
                actions = FoodsActions.NoOp,
                viewfinder = readingViewfinder,
            )
        }

    internal val columnChoiceViewfinder: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    /**
     * ChooseColumn receives AmbiguousReading and a second argument, passed by position as null.
     */
    internal val labelCaptureColumnChoicePreview: @Composable () -> Unit =
        @Composable {
            NutritionOcrScreen(
                capture = LabelCapture.ChooseColumn(reading = AmbiguousReading, null),
                permission = CameraPermission.GRANTED,
                actions = FoodsActions.NoOp,
                viewfinder = columnChoiceViewfinder,
            )
        }

    internal val labelFailedViewfinder: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    /**
     * The failure reason is the NOTHING_RECOGNISED value of LabelFailure, with the camera still
     * granted.
     */
    internal val labelCaptureFailedPreview: @Composable () -> Unit =
        @Composable {
            NutritionOcrScreen(
                capture = LabelCapture.Failed(reason = LabelFailure.NOTHING_RECOGNISED),
                permission = CameraPermission.GRANTED,
                actions = FoodsActions.NoOp,
                viewfinder = labelFailedViewfinder,
            )
        }

    /**
     * Built like portionSheetIncompleteContent, with the same fixed Instant and idempotency key,
     * but for OwnFood instead of Incomplete.
     */
    internal val portionSheetOwnFoodContent: @Composable () -> Unit =
        @Composable {
            PortionSheetContent(
                sheet = PortionSheet.open(
                    product = OwnFood,
                    now = Instant.parse("2026-08-15T12:30:00Z"),
                    idempotencyKey = "preview",
                ),
                actions = FoodsActions.NoOp,
            )
        }

    /**
     * Same surfaceContainerLow wrap as the other portion sheet previews.
     */
    internal val portionSheetOwnFoodPreview: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.surfaceContainerLow, content = portionSheetOwnFoodContent)
        }

    /**
     * The second argument, false, is passed by position. PendingDeletion is given only the
     * product, so its other fields keep their defaults.
     */
    internal val deleteFoodDialogPreview: @Composable () -> Unit =
        @Composable {
            DeleteFoodDialog(pending = PendingDeletion(product = OwnFood), false, actions = FoodsActions.NoOp)
        }

    internal val deleteFoodStillUsedDialogPreview: @Composable () -> Unit =
        @Composable {
            // detach = true shows the dialog after a delete was refused for linked entries.
            DeleteFoodDialog(pending = PendingDeletion(product = OwnFood, detach = true, 3), false, actions = FoodsActions.NoOp)
        }
}

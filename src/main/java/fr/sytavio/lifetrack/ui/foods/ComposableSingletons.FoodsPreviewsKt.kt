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
     * Loaded uses FoodsActions.NoOp, so taps in the preview change nothing; every lambda below
     * follows the same rule.
     */
    internal val `lambda$774905198`: @Composable () -> Unit =
        @Composable {
            FoodsSearchScreen(
                state = Loaded,
                actions = FoodsActions.NoOp,
            )
        }

    /**
     * The Surface supplies the theme background behind the screen content; without it the preview
     * would draw on a transparent canvas.
     */
    internal val `lambda$751857939`: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.background, content = `lambda$774905198`)
        }

    /**
     * A default FoodsUiState with no data, to show the screen before anything has loaded.
     */
    internal val `lambda$970092758`: @Composable () -> Unit =
        @Composable {
            FoodsSearchScreen(state = FoodsUiState(), actions = FoodsActions.NoOp)
        }

    internal val `lambda$2095098257`: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.background, content = `lambda$970092758`)
        }

    internal val `lambda$857190923`: @Composable () -> Unit =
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

    internal val `lambda$2001860080`: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.background, content = `lambda$857190923`)
        }

    internal val `lambda$3365790`: @Composable () -> Unit =
        @Composable {
            // The results mix a complete product with Incomplete, so both row variants appear
            // under one query.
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

    internal val `lambda$-1105756327`: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.background, content = `lambda$3365790`)
        }

    internal val `lambda$-1890887554`: @Composable () -> Unit =
        @Composable {
            // Only the query is set and the other SearchState fields keep their defaults, giving
            // the no-match layout.
            FoodsSearchScreen(
                state = Loaded.copy(search = SearchState(query = "tarte de mamie")),
                actions = FoodsActions.NoOp,
            )
        }

    internal val `lambda$-1913934813`: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.background, content = `lambda$-1890887554`)
        }

    internal val `lambda$1969195141`: @Composable () -> Unit =
        @Composable {
            // The error is set alongside a query, so the message appears with the search field
            // still filled.
            FoodsSearchScreen(
                state = Loaded.copy(search = SearchState(query = "yaourt", errorMessage = "Session expirée. Reconnecte-toi.")),
                actions = FoodsActions.NoOp,
            )
        }

    internal val `lambda$-1095532118`: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.background, content = `lambda$1969195141`)
        }

    internal val `lambda$-1793426891`: @Composable () -> Unit =
        @Composable {
            PortionSheetContent(sheet = SearchSheet, actions = FoodsActions.NoOp)
        }

    internal val `lambda$1392418288`: @Composable () -> Unit =
        @Composable {
            // Sheet content sits on surfaceContainerLow rather than the screen background, so it
            // renders on the same colour as the other sheet previews.
            Surface(color = MaterialTheme.colorScheme.surfaceContainerLow, content = `lambda$-1793426891`)
        }

    internal val `lambda$-549339917`: @Composable () -> Unit =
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

    internal val `lambda$-1750813970`: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.surfaceContainerLow, content = `lambda$-549339917`)
        }

    /**
     * Each scanner or OCR preview gets its own FakeViewfinder lambda, and the screen supplies the
     * Modifier.
     */
    internal val `lambda$2084098098`: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    internal val `lambda$-1236282689`: @Composable () -> Unit =
        @Composable {
            ScannerScreen(
                state = Loaded.copy(cameraPermission = CameraPermission.GRANTED),
                actions = FoodsActions.NoOp,
                viewfinder = `lambda$2084098098`,
            )
        }

    internal val `lambda$1972957872`: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    internal val `lambda$2120368579`: @Composable () -> Unit =
        @Composable {
            // Resolving shows the lookup in progress over the live viewfinder.
            ScannerScreen(
                state = Loaded.copy(
                    cameraPermission = CameraPermission.GRANTED,
                    scan = ScanState.Resolving(barcode = "3017624010701"),
                ),
                actions = FoodsActions.NoOp,
                viewfinder = `lambda$1972957872`,
            )
        }

    internal val `lambda$-1506522114`: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    internal val `lambda$-1487630901`: @Composable () -> Unit =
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
                viewfinder = `lambda$-1506522114`,
            )
        }

    internal val `lambda$-315097034`: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    internal val `lambda$1740698691`: @Composable () -> Unit =
        @Composable {
            // Offline confirmation for 30 g at 162 kcal, which is 5.4 kcal per gram or 540 kcal
            // per 100 g.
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
                viewfinder = `lambda$-315097034`,
            )
        }

    internal val `lambda$-278841317`: @Composable () -> Unit =
        @Composable {
            // No viewfinder is passed, so ScannerScreen uses its default for that parameter; with
            // DENIED_PERMANENTLY it is not the FakeViewfinder the other scanner previews use.
            ScannerScreen(
                state = Loaded.copy(cameraPermission = CameraPermission.DENIED_PERMANENTLY),
                actions = FoodsActions.NoOp,
            )
        }

    internal val `lambda$783395214`: @Composable () -> Unit =
        @Composable {
            // A barcode is already filled in, as the form looks when it opens with a barcode.
            CustomFoodScreen(
                state = CustomFoodForm(barcode = "2000000000017", name = "Pain aux graines"),
                actions = FoodsActions.NoOp,
            )
        }

    internal val `lambda$626000825`: @Composable () -> Unit =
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

    internal val `lambda$1245064601`: @Composable () -> Unit =
        @Composable {
            // CustomFoodForm.of builds the form from an existing product, for the edit flow.
            CustomFoodScreen(
                state = CustomFoodForm.of(OwnFood),
                actions = FoodsActions.NoOp,
            )
        }

    internal val `lambda$12819371`: @Composable () -> Unit =
        @Composable {
            // The first column of LabelPreviewReading is applied to a form that already has a
            // name, so the label values show next to the typed name.
            CustomFoodScreen(
                state = CustomFoodForm(name = "Biscuits sablés").applying(
                    column = LabelPreviewReading.columns.first(),
                    reading = LabelPreviewReading,
                    photoPath = null,
                ),
                actions = FoodsActions.NoOp,
            )
        }

    internal val `lambda$1445466357`: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    internal val `lambda$156501384`: @Composable () -> Unit =
        @Composable {
            NutritionOcrScreen(
                capture = LabelCapture.Framing,
                permission = CameraPermission.GRANTED,
                actions = FoodsActions.NoOp,
                viewfinder = `lambda$1445466357`,
            )
        }

    internal val `lambda$-1250947561`: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    internal val `lambda$1755054762`: @Composable () -> Unit =
        @Composable {
            // Reading shows the in-progress state of the capture.
            NutritionOcrScreen(
                capture = LabelCapture.Reading,
                permission = CameraPermission.GRANTED,
                actions = FoodsActions.NoOp,
                viewfinder = `lambda$-1250947561`,
            )
        }

    internal val `lambda$1828370708`: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    internal val `lambda$1442818145`: @Composable () -> Unit =
        @Composable {
            // AmbiguousReading is used so the column choice has more than one option to show.
            NutritionOcrScreen(
                capture = LabelCapture.ChooseColumn(reading = AmbiguousReading, null),
                permission = CameraPermission.GRANTED,
                actions = FoodsActions.NoOp,
                viewfinder = `lambda$1828370708`,
            )
        }

    internal val `lambda$2089114618`: @Composable (Modifier) -> Unit =
        @Composable { modifier -> FakeViewfinder(modifier) }

    internal val `lambda$-1970337529`: @Composable () -> Unit =
        @Composable {
            NutritionOcrScreen(
                capture = LabelCapture.Failed(reason = LabelFailure.NOTHING_RECOGNISED),
                permission = CameraPermission.GRANTED,
                actions = FoodsActions.NoOp,
                viewfinder = `lambda$2089114618`,
            )
        }

    internal val `lambda$1873360887`: @Composable () -> Unit =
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

    internal val `lambda$-1276937252`: @Composable () -> Unit =
        @Composable {
            Surface(color = MaterialTheme.colorScheme.surfaceContainerLow, content = `lambda$1873360887`)
        }

    internal val `lambda$558278217`: @Composable () -> Unit =
        @Composable {
            DeleteFoodDialog(pending = PendingDeletion(product = OwnFood), false, actions = FoodsActions.NoOp)
        }

    internal val `lambda$1418875892`: @Composable () -> Unit =
        @Composable {
            // detach = true shows the dialog after a delete was refused for linked entries.
            DeleteFoodDialog(pending = PendingDeletion(product = OwnFood, detach = true, 3), false, actions = FoodsActions.NoOp)
        }
}

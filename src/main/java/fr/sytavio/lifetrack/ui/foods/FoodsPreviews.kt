/*
 * Builds fixed sample data and Compose preview functions for the food search, portion sheet,
 * scanner, custom-food form, label capture and delete dialog screens. Most previews wrap one
 * screen or dialog in LifeTrackTheme and pass FoodsActions.NoOp, so taps change nothing and each
 * render depends only on the state built here. The sample products are reused across several
 * previews, and the two label texts are parsed by NutritionLabelParser when this file's values are
 * first initialised. Camera screens get FakeViewfinder through their viewfinder slot, and every
 * time-dependent state uses a fixed Instant so repeated renders look the same.
 */
package fr.sytavio.lifetrack.ui.foods

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import fr.sytavio.lifetrack.data.foods.RecentFood
import fr.sytavio.lifetrack.sync.food.FoodPortion
import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.sync.food.FrequentFood
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.ocr.LabelReading
import fr.sytavio.lifetrack.sync.food.ocr.NutritionLabelParser
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme
import java.time.Instant

/**
 * The complete sample product, with every main nutrient, a serving size and a package size. Its
 * portion entries repeat 15.0 and 400.0 from servingSizeG and packageSizeG, so a change to either
 * size should be made in both places. Its 539 kcal and 30.9 g fat per 100 g are also the first
 * column of AmbiguousReading.
 */
internal val Nutella: FoodProduct = FoodProduct(
    barcode = "3017624010701",
    foodItemId = 42,
    name = "Nutella pâte à tartiner",
    brand = "Ferrero",
    kcal100 = 539.0,
    protein100 = 6.3,
    carbs100 = 57.5,
    sugar100 = 56.3,
    fat100 = 30.9,
    fiber100 = 3.4,
    salt100 = 0.107,
    unit = FoodUnit.GRAM,
    servingSizeG = 15.0,
    packageSizeG = 400.0,
    portions = listOf(
        FoodPortion("g", 1.0, 100.0, "grammes"),
        FoodPortion("serving", 15.0, 1.0, "portion (15 g)"),
        FoodPortion("package", 400.0, 1.0, "paquet (400 g)"),
    ),
)

/** Un produit sans marque ni valeurs nutritionnelles. */
internal val Incomplete: FoodProduct = FoodProduct(
    barcode = "2000000000017",
    name = "Galette de riz complet",
    brand = null,
    unit = FoodUnit.GRAM,
)

/**
 * These FoodProduct calls pass their arguments by position, so they depend on the constructor's
 * parameter order. Reordering or inserting a FoodProduct parameter would shift these numbers into
 * other fields without a compile error whenever the types still match.
 */
private val Frequents = listOf(
    FrequentFood(
        product = FoodProduct(null, 7, "Yaourt nature brassé", "Danone", 61.0, 3.9, 4.7, null, 3.1),
        usualQuantity = 125.0,
        usualMeal = Meal.BREAKFAST,
        useCount = 34,
        lastEatenAt = Instant.parse("2026-08-15T07:12:00Z"),
    ),
    FrequentFood(
        product = FoodProduct(null, 9, "Blanc de poulet rôti", "Le Gaulois", 121.0, 25.0, 0.5, null, 2.4),
        usualQuantity = 150.0,
        usualMeal = Meal.LUNCH,
        useCount = 21,
        lastEatenAt = Instant.parse("2026-08-14T12:40:00Z"),
    ),
)

/**
 * The second entry has no brand and null protein, carbs and fat, so the recents list is shown with
 * missing values next to a complete entry. The units are plain strings here ("g", "ml"), not
 * FoodUnit values.
 */
private val Recents = listOf(
    RecentFood(
        name = "Pain de campagne",
        brand = "Boulangerie du coin",
        quantity = 80.0,
        unit = "g",
        kcal = 212.0,
        proteinG = 7.2,
        carbsG = 42.0,
        fatG = 1.1,
        meal = Meal.BREAKFAST,
        lastEatenAt = Instant.parse("2026-08-15T08:02:00Z"),
    ),
    RecentFood(
        name = "Café allongé",
        brand = null,
        quantity = 200.0,
        unit = "ml",
        kcal = 4.0,
        proteinG = null,
        carbsG = null,
        fatG = null,
        meal = Meal.BREAKFAST,
        lastEatenAt = Instant.parse("2026-08-15T08:05:00Z"),
    ),
)

/** Un aliment créé par l'utilisateur. */
internal val OwnFood: FoodProduct = FoodProduct(
    foodItemId = 501,
    name = "Pain aux graines du boulanger",
    brand = "Boulangerie du coin",
    kcal100 = 268.0,
    protein100 = 9.1,
    carbs100 = 44.2,
    sugar100 = 2.4,
    fat100 = 4.8,
    satFat100 = 0.9,
    fiber100 = 5.6,
    salt100 = 1.28,
    unit = FoodUnit.GRAM,
    servingSizeG = 50.0,
    source = FoodProduct.SOURCE_CUSTOM,
)

/** La lecture d'un tableau à une seule colonne, pour 100 g. */
internal val LabelPreviewReading: LabelReading = NutritionLabelParser.parse(
    """
    Valeurs moyennes pour 100 g
    Énergie 2050 kJ
    Matières grasses 21,0 g
    dont acides gras saturés 11,5 g
    Glucides 63,0 g
    dont sucres 24,0 g
    Protéines 6,2 g
    Sel 0,55 g
    """.trimIndent(),
)

/** Une lecture en deux colonnes : le 100 g et la portion, qu'il faut départager. */
internal val AmbiguousReading: LabelReading = NutritionLabelParser.parse(
    """
    Énergie 2252 kJ / 539 kcal    338 kJ / 81 kcal
    Matières grasses 30,9 g    4,6 g
    Glucides 57,5 g    8,6 g
    Protéines 6,3 g    0,9 g
    """.trimIndent(),
)

/**
 * An opaque grey (alpha 0xFF) that is only used behind the fake viewfinder.
 */
private val PreviewCameraGrey = Color(0xFF4A5054)

/** Un fond gris à la place de la caméra, pour les aperçus. */
@Composable
internal fun FakeViewfinder(modifier: Modifier = Modifier) {
    // fillMaxSize is chained after the caller's modifier, so the box fills whatever space the
    // caller's constraints leave.
    Box(modifier.fillMaxSize().background(PreviewCameraGrey))
}

/**
 * The fixed now is later than every lastEatenAt above. This keeps relative times in
 * the past and stable from one render to the next.
 */
internal val Loaded = FoodsUiState(
    frequents = SectionState.Ready(Frequents),
    recents = SectionState.Ready(Recents, staleLabel = "Données du 14 août à 21:04"),
    now = Instant.parse("2026-08-15T18:00:00Z"),
)

/**
 * Both sections are Ready, and the recents carry a staleLabel, so this render shows data alongside
 * a staleness notice.
 */
@Composable
private fun FoodsSectionsPreview() { LifeTrackTheme { FoodsSearchScreen(Loaded, FoodsActions.NoOp) } }

@Composable
private fun FoodsSectionsLoadingPreview() {
    // Every FoodsUiState field is left at its default, so what this shows depends entirely on
    // those defaults.
    LifeTrackTheme { FoodsSearchScreen(FoodsUiState(), FoodsActions.NoOp) }
}

/**
 * The same fixed now as Loaded is set here, so any relative times elsewhere on the screen match
 * the loaded preview.
 */
@Composable
private fun FoodsSectionsFailedPreview() {
    LifeTrackTheme {
        // Only recents is failed. Frequents stays at its default.
        FoodsSearchScreen(
            FoodsUiState(
                recents = SectionState.Failed("Serveur injoignable. Vérifie ta connexion."),
                now = Instant.parse("2026-08-15T18:00:00Z"),
            ),
            FoodsActions.NoOp,
        )
    }
}

@Composable
private fun FoodsResultsPreview() {
    // One result for the query. The next preview uses the same query with no results list, so the
    // two differ only in that list.
    LifeTrackTheme { FoodsSearchScreen(FoodsUiState(search = SearchState("nutella", results = listOf(Nutella))), FoodsActions.NoOp) }
}

@Composable
private fun FoodsNoResultPreview() {
    LifeTrackTheme { FoodsSearchScreen(FoodsUiState(search = SearchState("nutella")), FoodsActions.NoOp) }
}

@Composable
private fun FoodsSearchFailedPreview() {
    LifeTrackTheme {
        // An error message with the default results, so the screen has to choose between the
        // failure and an empty list.
        FoodsSearchScreen(
            FoodsUiState(search = SearchState("nutella", errorMessage = "Serveur injoignable. Vérifie ta connexion.")),
            FoodsActions.NoOp,
        )
    }
}

/**
 * Shared by the portion sheet preview. The fixed instant keeps the sheet's time-based content the
 * same on every render.
 */
internal val SearchSheet = PortionSheet.open(Nutella, Instant.parse("2026-08-15T08:00:00Z"), "preview")

@Composable
private fun PortionSheetPreview() {
    LifeTrackTheme { PortionSheetContent(SearchSheet, FoodsActions.NoOp) }
}

/** La feuille de portion d'un produit sans valeurs nutritionnelles. */
@Composable
private fun PortionSheetIncompletePreview() {
    LifeTrackTheme {
        // The incomplete product sets only a barcode, a name, a null brand and a unit. Every
        // nutrient and size stays at its FoodProduct default.
        PortionSheetContent(PortionSheet.open(Incomplete, Instant.parse("2026-08-15T08:00:00Z"), "preview"), FoodsActions.NoOp)
    }
}

@Composable
private fun ScannerScanningPreview() {
    LifeTrackTheme {
        // Permission is granted and scan stays at its default, so the scanner is shown over the
        // grey viewfinder.
        ScannerScreen(
            FoodsUiState(cameraPermission = CameraPermission.GRANTED),
            FoodsActions.NoOp,
            viewfinder = { FakeViewfinder(it) },
        )
    }
}

@Composable
private fun ScannerResolvingPreview() {
    LifeTrackTheme {
        // The resolving barcode is the same as the complete sample product's barcode.
        ScannerScreen(
            FoodsUiState(cameraPermission = CameraPermission.GRANTED, scan = ScanState.Resolving("3017624010701")),
            FoodsActions.NoOp,
            viewfinder = { FakeViewfinder(it) },
        )
    }
}

@Composable
private fun ScannerFailedPreview() {
    LifeTrackTheme {
        // The failure carries both the scanned code and the message shown to the user.
        ScannerScreen(
            FoodsUiState(
                cameraPermission = CameraPermission.GRANTED,
                scan = ScanState.Failed("3017624010701", "Impossible de joindre le serveur."),
            ),
            FoodsActions.NoOp,
            viewfinder = { FakeViewfinder(it) },
        )
    }
}

/** L'issue du scan. */
@Composable
private fun ScannerConfirmationPreview() {
    LifeTrackTheme {
        // The 162 matches 30 g of a product at 539 kcal per 100 g: 539 × 30 / 100 = 161.7, rounded
        // to 162. It should be recomputed if the quantity or kcal100 changes.
        LoggedBanner(
            LoggedConfirmation(1L, Nutella.name, 30.0, FoodUnit.GRAM, 162, LogOutcome.SENT, Instant.parse("2026-08-15T18:00:00Z")),
        )
    }
}

@Composable
private fun ScannerPermissionRefusedPreview() {
    LifeTrackTheme {
        // On Android, a denial with shouldShowRationale false is the case where the system may no
        // longer show the request dialog. That is why this state routes to the app settings.
        ScannerScreen(
            FoodsUiState(cameraPermission = CameraPermission.DENIED_PERMANENTLY),
            FoodsActions.NoOp,
            viewfinder = { FakeViewfinder(it) },
        )
    }
}

/** « Depuis un scan » : code pré-rempli. */
@Composable
private fun CustomFoodFromScanPreview() {
    LifeTrackTheme {
        // Only the barcode is given. The name and nutrient fields keep their CustomFoodForm
        // defaults.
        CustomFoodScreen(CustomFoodForm(barcode = "3017624010701"), FoodsActions.NoOp)
    }
}

/** « Depuis la recherche » : nom pré-rempli, code absent. */
@Composable
private fun CustomFoodFromSearchPreview() {
    LifeTrackTheme {
        CustomFoodScreen(CustomFoodForm(name = "pain de seigle maison"), FoodsActions.NoOp)
    }
}

/** En édition : la fiche rouverte sur un aliment créé. */
@Composable
private fun CustomFoodEditingPreview() {
    LifeTrackTheme {
        // CustomFoodForm.of fills the form from an existing product. OwnFood has a foodItemId,
        // SOURCE_CUSTOM and no barcode.
        CustomFoodScreen(CustomFoodForm.of(OwnFood), FoodsActions.NoOp)
    }
}

/** La fiche pré-remplie par la lecture du tableau. */
@Composable
private fun CustomFoodFromLabelPreview() {
    // These values are typed in here and are not taken from LabelPreviewReading, whose fat reads
    // 21,0 g rather than 1.3.
    LifeTrackTheme {
        // The fields are strings and use a dot decimal, while the label text uses commas. The
        // partial note shows a reading that missed some nutrients.
        CustomFoodScreen(
            CustomFoodForm(
                name = "Pain de seigle",
                kcal100 = "268",
                protein100 = "9.1",
                carbs100 = "44.2",
                fat100 = "1.3",
                salt100 = "0.84",
                servingSize = "50",
                labelNotes = setOf(LabelNote.PARTIAL),
            ),
            FoodsActions.NoOp,
        )
    }
}

@Composable
private fun LabelCaptureFramingPreview() {
    LifeTrackTheme {
        // The camera permission is passed apart from the capture state, so each preview has to
        // give both.
        NutritionOcrScreen(
            LabelCapture.Framing,
            CameraPermission.GRANTED,
            FoodsActions.NoOp,
            viewfinder = { FakeViewfinder(it) },
        )
    }
}

@Composable
private fun LabelCaptureReadingPreview() {
    LifeTrackTheme {
        NutritionOcrScreen(
            LabelCapture.Reading,
            CameraPermission.GRANTED,
            FoodsActions.NoOp,
            viewfinder = { FakeViewfinder(it) },
        )
    }
}

@Composable
private fun LabelCaptureColumnChoicePreview() {
    LifeTrackTheme {
        // The second column works out to a 15 g portion: 81 / 539 ≈ 0.150. Applying that ratio
        // gives 30.9 × 0.15 ≈ 4.6 g fat, 57.5 × 0.15 ≈ 8.6 g carbs and 6.3 × 0.15 ≈ 0.9 g protein,
        // as printed. photoPath is null, so no captured photo comes with the choice.
        NutritionOcrScreen(
            LabelCapture.ChooseColumn(AmbiguousReading, photoPath = null),
            CameraPermission.GRANTED,
            FoodsActions.NoOp,
            viewfinder = { FakeViewfinder(it) },
        )
    }
}

@Composable
private fun LabelCaptureFailedPreview() {
    LifeTrackTheme {
        // The failure reason here is NOTHING_RECOGNISED.
        NutritionOcrScreen(
            LabelCapture.Failed(LabelFailure.NOTHING_RECOGNISED),
            CameraPermission.GRANTED,
            FoodsActions.NoOp,
            viewfinder = { FakeViewfinder(it) },
        )
    }
}

/** La feuille de portion d'un aliment créé par l'utilisateur. */
@Composable
private fun PortionSheetOwnFoodPreview() {
    // OwnFood has a 50 g serving size but no portions list, unlike the complete sample product,
    // which lists three portions.
    LifeTrackTheme { PortionSheetContent(PortionSheet.open(OwnFood, Instant.parse("2026-08-15T08:00:00Z"), "preview"), FoodsActions.NoOp) }
}

@Composable
private fun DeleteFoodDialogPreview() {
    LifeTrackTheme {
        // Only the food is given, so detach and linkedEntries keep their defaults. Compare this
        // with the still-used dialog below, which sets both.
        DeleteFoodDialog(PendingDeletion(OwnFood), busy = false, actions = FoodsActions.NoOp)
    }
}

/** La suppression refusée : l'aliment est encore journalisé. */
@Composable
private fun DeleteFoodStillUsedDialogPreview() {
    LifeTrackTheme {
        // Two linked entries: the second confirmation detaches them.
        DeleteFoodDialog(PendingDeletion(OwnFood, detach = true, linkedEntries = 2), busy = false, actions = FoodsActions.NoOp)
    }
}

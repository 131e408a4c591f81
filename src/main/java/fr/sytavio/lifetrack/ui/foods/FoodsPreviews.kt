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
 * All nutrient figures are per 100 g. The serving and package portions are 15 g and 400 g, as
 * their labels say.
 */
private val Nutella: FoodProduct = FoodProduct(
    barcode = "3017624010701",
    foodId = 42,
    name = "Nutella pâte à tartiner",
    brand = "Ferrero",
    kcalPer100g = 539.0,
    proteinsPer100g = 6.3,
    carbsPer100g = 57.5,
    sugarsPer100g = 56.3,
    fatPer100g = 30.9,
    fiberPer100g = 3.4,
    saltPer100g = 0.107,
    defaultPortionUnit = FoodUnit.GRAM,
    kcalPerPiece = 15.0,
    kcalPerPackage = 400.0,
    portions = listOf(
        FoodPortion("g", 1.0, 100.0, "grammes"),
        FoodPortion("serving", 15.0, 1.0, "portion (15 g)"),
        FoodPortion("package", 400.0, 1.0, "paquet (400 g)"),
    ),
)

/** Un produit sans marque ni valeurs nutritionnelles. */
private val Incomplete: FoodProduct = FoodProduct(
    barcode = "2000000000017",
    name = "Galette de riz complet",
    brand = null,
    defaultPortionUnit = FoodUnit.GRAM,
)

/**
 * These FoodProduct calls use positional arguments, so they bind by the constructor's parameter
 * order. Reordering those parameters would silently shift the values.
 */
private val Frequents = listOf(
    FrequentFood(
        food = FoodProduct(null, 7, "Yaourt nature brassé", "Danone", 61.0, 3.9, 4.7, null, 3.1),
        portionQuantity = 125.0,
        meal = Meal.BREAKFAST,
        useCount = 34,
        lastUsedAt = Instant.parse("2026-08-15T07:12:00Z"),
    ),
    FrequentFood(
        food = FoodProduct(null, 9, "Blanc de poulet rôti", "Le Gaulois", 121.0, 25.0, 0.5, null, 2.4),
        portionQuantity = 150.0,
        meal = Meal.LUNCH,
        useCount = 21,
        lastUsedAt = Instant.parse("2026-08-14T12:40:00Z"),
    ),
)

/**
 * The coffee keeps its kcal but has null proteins, carbs and fat. It covers an entry whose macros
 * are unknown.
 */
private val Recents = listOf(
    RecentFood(
        name = "Pain de campagne",
        brand = "Boulangerie du coin",
        quantity = 80.0,
        unit = "g",
        kcal = 212.0,
        proteins = 7.2,
        carbs = 42.0,
        fat = 1.1,
        meal = Meal.BREAKFAST,
        recordedAt = Instant.parse("2026-08-15T08:02:00Z"),
    ),
    RecentFood(
        name = "Café allongé",
        brand = null,
        quantity = 200.0,
        unit = "ml",
        kcal = 4.0,
        proteins = null,
        carbs = null,
        fat = null,
        meal = Meal.BREAKFAST,
        recordedAt = Instant.parse("2026-08-15T08:05:00Z"),
    ),
)

/** Un aliment créé par l'utilisateur. */
private val OwnFood: FoodProduct = FoodProduct(
    foodId = 501,
    name = "Pain aux graines du boulanger",
    brand = "Boulangerie du coin",
    kcalPer100g = 268.0,
    proteinsPer100g = 9.1,
    carbsPer100g = 44.2,
    sugarsPer100g = 2.4,
    fatPer100g = 4.8,
    saturatedFatPer100g = 0.9,
    fiberPer100g = 5.6,
    saltPer100g = 1.28,
    defaultPortionUnit = FoodUnit.GRAM,
    kcalPerPiece = 50.0,
    origin = "custom",
)

/** La lecture d'un tableau à une seule colonne, pour 100 g. */
private val LabelPreviewReading: LabelReading = NutritionLabelParser.parse(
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
private val AmbiguousReading: LabelReading = NutritionLabelParser.parse(
    """
    Énergie 2252 kJ / 539 kcal    338 kJ / 81 kcal
    Matières grasses 30,9 g    4,6 g
    Glucides 57,5 g    8,6 g
    Protéines 6,3 g    0,9 g
    """.trimIndent(),
)

private val PreviewCameraGrey = Color(0xFF4A5054)

/** Un fond gris à la place de la caméra, pour les aperçus. */
@Composable
private fun FakeViewfinder(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize().background(PreviewCameraGrey))
}

/**
 * The fixed now is later than every lastUsedAt and recordedAt above. This keeps relative times in
 * the past and stable from one render to the next.
 */
private val Loaded = FoodsUiState(
    frequent = SectionState.Ready(Frequents),
    recent = SectionState.Ready(Recents, lastSync = "Données du 14 août à 21:04"),
    now = Instant.parse("2026-08-15T18:00:00Z"),
)

@Composable
private fun FoodsSectionsPreview() { LifeTrackTheme { FoodsSections(Loaded) } }

@Composable
private fun FoodsSectionsLoadingPreview() {
    // Every FoodsUiState default is used here. This preview shows loading only while those
    // defaults stand for the loading state.
    LifeTrackTheme { FoodsSections(FoodsUiState()) }
}

@Composable
private fun FoodsSectionsFailedPreview() {
    LifeTrackTheme {
        // Only recent is failed, and it keeps the last sync text. Frequent stays at its default.
        FoodsSections(
            FoodsUiState(
                recent = SectionState.Failed("Données du 14 août à 21:04"),
                now = Instant.parse("2026-08-15T18:00:00Z"),
            ),
        )
    }
}

@Composable
private fun FoodsResultsPreview() {
    LifeTrackTheme { FoodsResults(FoodsUiState(searchQuery = "nutella")) }
}

@Composable
private fun FoodsNoResultPreview() {
    LifeTrackTheme { FoodsResults(FoodsUiState(searchQuery = "nutella", searchNoResult = true)) }
}

@Composable
private fun FoodsSearchFailedPreview() {
    LifeTrackTheme { FoodsResults(FoodsUiState(searchQuery = "nutella", searchFailed = true)) }
}

private val SearchSheet = PortionSheet.open(Nutella, Instant.parse("2026-08-15T08:00:00Z"), "preview")

@Composable
private fun PortionSheetPreview() {
    LifeTrackTheme { PortionSheetContent(SearchSheet) }
}

/** La feuille de portion d'un produit sans valeurs nutritionnelles. */
@Composable
private fun PortionSheetIncompletePreview() {
    LifeTrackTheme {
        // Incomplete has no nutrient values, so the sheet is rendered with every per-100 g value
        // absent.
        PortionSheetContent(PortionSheet.open(Incomplete, Instant.parse("2026-08-15T08:00:00Z"), "preview"))
    }
}

@Composable
private fun ScannerScanningPreview() {
    LifeTrackTheme {
        Column {
            ScannerSheetHeader()
            // The viewfinder is passed as a lambda, so the grey box stands in for the camera
            // preview.
            BarcodeViewfinder({ FakeViewfinder(it) }, action = { TextButton({}) { Text("Saisir le code") } })
        }
    }
}

@Composable
private fun ScannerResolvingPreview() {
    LifeTrackTheme { LargeStatus("Recherche de 3017624010701…", progress = true) }
}

@Composable
private fun ScannerFailedPreview() {
    LifeTrackTheme { LargeStatus("Impossible de joindre le serveur.", action = "Réessayer") }
}

/** L'issue du scan. */
@Composable
private fun ScannerConfirmationPreview() {
    LifeTrackTheme { ScannerConfirmationContent(FoodsEffect.Confirm(Nutella)) }
}

@Composable
private fun ScannerPermissionRefusedPreview() {
    LifeTrackTheme {
        // On Android, a denial with shouldShowRationale false is the case where the system may no
        // longer show the request dialog. That is why this gate is also given an onOpenSettings
        // route.
        BarcodeViewfinder(
            viewfinder = {
                PermissionGate(
                    status = PermissionStatus.Denied(shouldShowRationale = false),
                    onRequest = {},
                    onOpenSettings = {},
                    rationale = "Votre carnet a besoin de l'appareil photo pour lire les codes-barres.",
                    content = { FakeViewfinder(it) },
                )
            },
            action = { TextButton({}) { Text("Saisir le code") } },
        )
    }
}

/** « Depuis un scan » : code pré-rempli. */
@Composable
private fun CustomFoodFromScanPreview() {
    LifeTrackTheme {
        CustomFoodScreen(
            origin = CustomFoodOrigin.FromScan("3017624010701"),
            onBack = {},
            onSaved = { _, _ -> },
        )
    }
}

/** « Depuis la recherche » : nom pré-rempli, code absent. */
@Composable
private fun CustomFoodFromSearchPreview() {
    LifeTrackTheme {
        CustomFoodScreen(
            origin = CustomFoodOrigin.FromSearch("pain de seigle maison"),
            onBack = {},
            onSaved = { _, _ -> },
        )
    }
}

/** En édition : la fiche rouverte sur un aliment créé. */
@Composable
private fun CustomFoodEditingPreview() {
    LifeTrackTheme {
        // Only the editing preview passes onDeleted. The other CustomFoodScreen calls rely on its
        // default.
        CustomFoodScreen(
            origin = CustomFoodOrigin.Editing(OwnFood),
            onBack = {},
            onSaved = { _, _ -> },
            onDeleted = {},
        )
    }
}

/** La fiche pré-remplie par la lecture du tableau. */
@Composable
private fun CustomFoodFromLabelPreview() {
    LifeTrackTheme {
        // The raw fields are strings and use a dot decimal, while the label text uses commas. One
        // rejected prefill and one unreadable nutrient put both states on screen at once.
        CustomFoodScreen(
            origin = CustomFoodOrigin.FromLabel(
                draft = FoodDraft.NAME.copy(
                    nameRaw = "Pain de seigle",
                    kcalRaw = "268",
                    proteinsRaw = "9.1",
                    carbsRaw = "44.2",
                    fatRaw = "1.3",
                    saltRaw = "0.84",
                ),
                suggestedServingGrams = 50.0,
                prefillRejected = setOf(FoodDraftField.KCAL_PER_POT),
                unreadableNutrients = 1,
            ),
            onBack = {},
            onSaved = { _, _ -> },
        )
    }
}

@Composable
private fun LabelCaptureFramingPreview() {
    LifeTrackTheme {
        LabelCaptureFrame(
            viewfinder = { FakeViewfinder(it) },
            action = { TextButton({}) { Text("Annuler") } },
        ) { TextButton({}) { Text("Lire") } }
    }
}

@Composable
private fun LabelCaptureReadingPreview() {
    LifeTrackTheme { LargeStatus("Lecture du tableau…", progress = true) }
}

@Composable
private fun LabelCaptureColumnChoicePreview() {
    LifeTrackTheme {
        // The first column matches Nutella's per-100 g figures (539 kcal, 30,9 g fat). The second
        // works out to a 15 g serving: 539 × 15 / 100 ≈ 81 kcal, and 2252 × 15 / 100 ≈ 338 kJ.
        // Both columns are plausible, which is what this choice screen has to resolve.
        LabelColumnChoiceContent(
            reading = AmbiguousReading,
            pendingImageUri = "preview",
            onChoose = {},
            onRemeasure = {},
        )
    }
}

@Composable
private fun LabelCaptureFailedPreview() {
    LifeTrackTheme {
        LabelCaptureMessage(
            message = "Impossible de lire le tableau : l'image est trop sombre.",
            onRemeasure = {},
            onManual = {},
            onAudit = {},
            onCancel = {},
        )
    }
}

/** La feuille de portion d'un aliment créé par l'utilisateur. */
@Composable
private fun PortionSheetOwnFoodPreview() {
    LifeTrackTheme { PortionSheetContent(PortionSheet.open(OwnFood, Instant.parse("2026-08-15T08:00:00Z"), "preview")) }
}

@Composable
private fun DeleteFoodDialogPreview() {
    LifeTrackTheme {
        FoodDeleteDialog(
            request = DeleteRequest(OwnFood),
            onDelete = { _, _ -> },
            onCancel = {},
        )
    }
}

/** La suppression refusée : l'aliment est encore journalisé. */
@Composable
private fun DeleteFoodStillUsedDialogPreview() {
    LifeTrackTheme {
        // Two blocked entries but a single day phrase, because both entries fall on the same day.
        // The count and the phrase list need not have the same length.
        FoodDeleteBlockedDialog(
            request = DeleteRequest(OwnFood),
            blockedCount = 2,
            dayPhrases = listOf("le 15 août 2026"),
            onDone = {},
        )
    }
}

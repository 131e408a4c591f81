package fr.sytavio.lifetrack.ui.journal

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import fr.sytavio.lifetrack.data.activity.Workout
import fr.sytavio.lifetrack.data.journal.CalorieRange
import fr.sytavio.lifetrack.data.journal.CalorieShiftReason
import fr.sytavio.lifetrack.data.journal.CalorieZone
import fr.sytavio.lifetrack.data.journal.DaySummary
import fr.sytavio.lifetrack.data.journal.EntrySource
import fr.sytavio.lifetrack.data.journal.EntryValues
import fr.sytavio.lifetrack.data.journal.FoodImageKind
import fr.sytavio.lifetrack.data.journal.GoalSummary
import fr.sytavio.lifetrack.data.journal.JournalEntry
import fr.sytavio.lifetrack.data.journal.MacroTotals
import fr.sytavio.lifetrack.data.journal.MealGroup
import fr.sytavio.lifetrack.sync.food.FoodPortion
import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.FrequentFood
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme
import java.time.Duration
import java.time.Instant
import java.time.LocalDate

// =====================================================================================================================
// Aperçus de l'écran Journal.
// =====================================================================================================================

/** Enveloppe d'aperçu commune, sur le fond du thème de l'app. */
@Composable
private fun PreviewShell(content: @Composable () -> Unit) = LifeTrackTheme {
    // Fills the whole preview with the theme background so screens are not rendered on the tool's
    // default backdrop.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) { content() }
}

@Preview(showBackground = true, name = "Journal — journée entière")
@Composable
private fun JournalFullDayPreview() = PreviewShell {
    // All callbacks are no-ops; previews only render.
    JournalScreen(state = fullDay(), onAddItem = { _, _ -> }, onOpenPlan = {}, onManageRange = {})
}

/** Plage calorique d'aperçu, aux bornes symétriques autour de la cible ; un jour plaisir la ramène dans la cible. */
private fun previewRange(
    target: Double = 2100.0,
    cheatDay: Boolean = false,
    zone: CalorieZone = CalorieZone.RED_LOW,
    zoneLabel: String = "Nettement sous la cible",
    source: String? = if (cheatDay) "date" else null,
) = CalorieRange(
    target = target,
    rangeLow = target - 105.0,
    rangeHigh = target + 105.0,
    midLow = target - 210.0,
    midHigh = target + 210.0,
    wideLow = target - 420.0,
    wideHigh = target + 420.0,
    safetyFloor = 1780.0,
    upperBound = 2600.0,
    shift = if (cheatDay) 500.0 else 0.0,
    reasons = if (cheatDay) {
        // The reason amount repeats the 500 kcal shift, so the listed reasons add up to the shift.
        // With no cheat day, the shift is 0 and there are no reasons.
        listOf(CalorieShiftReason("cheat_day", 500.0, "Jour plaisir\u00a0: cible à l\u2019entretien."))
    } else {
        emptyList()
    },
    cheatDay = cheatDay,
    cheatMode = if (cheatDay) "maintenance" else null,
    cheatLimit = 5.0,
    cheatSource = source,
    zone = if (cheatDay) CalorieZone.IN_TARGET else zone,
    zoneLabel = zoneLabel,
    modeledIntake = 1512.0,
)

@Preview(showBackground = true, name = "Journal — plage : >700 km (cardio signalé)")
@Composable
private fun JournalZonedRangePreview() = PreviewShell {
    // The same CalorieRange is passed as range and axis. With the default 2100 target,
    // rangeLow/rangeHigh are 1995 and 2205, which the hand-written rangeLabel quotes. Change the
    // label if the target or the ±105 offsets change.
    val axis = previewRange()
    // balance is intake − totalBurn: 1664 − 2043 = −379.
    JournalScreen(
        state = fullDay().copy(
            range = axis,
            axis = axis,
            rangeLabel = "Entre 1\u00a0995 et 2\u00a0205\u00a0kcal (≈\u00a0m95), par le cardio signalé.",
            energyBalance = EnergyBalance(
                intake = 1664.0,
                activity = 68.0,
                basePart = 530.0,
                activitySignaled = true,
                totalBurn = 2043.0,
                balance = -379.0,
            ),
        ),
        onAddItem = { _, _ -> },
        onOpenPlan = {},
        onManageRange = {},
    )
}

@Preview(showBackground = true, name = "Journal — plage : >700 km, libellé long")
@Composable
private fun JournalZonedRangeLongLabelPreview() = PreviewShell {
    val axis = previewRange()
    JournalScreen(
        state = fullDay().copy(
            range = axis,
            axis = axis,
            rangeLabel = "Entre 1\u00a0995 et 2\u00a0205\u00a0kcal (≈\u00a0m95), par le cardio signalé et un jeûne long-fasted.",
        ),
        onAddItem = { _, _ -> },
        onOpenPlan = {},
        onManageRange = {},
    )
}

@Preview(showBackground = true, name = "Journal — plage : >700 km, gros texte très poussé")
@Composable
private fun JournalZonedRangeLargeFontPreview() = PreviewShell {
    // fontScale 1.85 enlarges text only, on top of a fixed 3.2 density. This reruns the
    // zoned-range preview to check the layout under very large fonts.
    CompositionLocalProvider(
        LocalDensity provides Density(density = 3.2f, fontScale = 1.85f),
    ) {
        JournalZonedRangePreview()
    }
}

@Preview(showBackground = true, name = "Journal — jour plaisir (mode entretien)")
@Composable
private fun JournalCheatDayPreview() = PreviewShell {
    val today = LocalDate.of(2026, 8, 13)
    // balance is still intake − totalBurn: 1664 − 2983 = −1319. With cheatDay = true, previewRange
    // forces the zone to IN_TARGET whatever zone is passed.
    JournalScreen(
        state = fullDay().copy(
            cheatDay = today,
            range = previewRange(cheatDay = true),
            energyBalance = EnergyBalance(
                intake = 1664.0,
                activity = 68.0,
                basePart = 2600.0,
                activitySignaled = true,
                totalBurn = 2983.0,
                balance = -1319.0,
            ),
        ),
        onAddItem = { _, _ -> },
        onOpenPlan = {},
        onManageRange = {},
    )
}

@Preview(showBackground = true, name = "Journal — jour plaisir programmé (Quitter le déficit)")
@Composable
private fun JournalCheatDayFromSchedulePreview() = PreviewShell {
    JournalScreen(
        state = fullDay().copy(
            cheatDay = LocalDate.of(2026, 8, 15),
            cheatDayLabel = "Jour plaisir programmé (Quitter le déficit).",
            range = previewRange(cheatDay = true),
        ),
        onAddItem = { _, _ -> },
        onOpenPlan = {},
        onManageRange = {},
    )
}

@Preview(showBackground = true, name = "Journal — plage : mode manuel sans bornes")
@Composable
private fun JournalManualTargetsPreview() = PreviewShell {
    // The range is still supplied; bandSuppressed decides that rangeSuppressedLabel is shown in
    // its place.
    JournalScreen(
        state = fullDay().copy(
            range = previewRange(target = 2100.0),
            bandSuppressed = true,
            rangeSuppressedLabel =
                "Suppression calorique active (–2\u00a0%/semaine). Tes objectifs caloriques manuels s\u2019appliquent\u00a0; " +
                    "le ressenti, le cardio signalé et le jeûne long-fasted ne les modifient pas (garde-fous désactivés).",
        ),
        onAddItem = { _, _ -> },
        onOpenPlan = {},
        onManageRange = {},
    )
}

@Preview(showBackground = true, name = "Journal — plage : jour plaisir sans date stable")
@Composable
private fun JournalNoGoalPreview() = PreviewShell {
    // cheatDay stays false, so shift is 0 and reasons is empty while cheatSource is still set. The
    // reason text comes only from reasonsLabel.
    JournalScreen(
        state = fullDay().copy(
            range = previewRange(
                zone = CalorieZone.RED_HIGH,
                zoneLabel = "Nettement au-dessus de la cible",
                source = "everyday_countdown",
            ),
            reasonsLabel = "Recul du garde-fou\u00a0: jour plaisir\u00a0: cible à l’entretien.",
        ),
        onAddItem = { _, _ -> },
        onOpenPlan = {},
        onManageRange = {},
    )
}

@Preview(showBackground = true, name = "Journal — jour vide, zone NEUTRE (piste pourtant haute)")
@Composable
private fun JournalEmptyDayPreview() = PreviewShell {
    val day = emptyDay()
    JournalScreen(
        state = JournalUiState(
            today = day.date,
            selectedDate = day.date,
            day = day,
            range = previewRange(
                zone = CalorieZone.NEUTRAL,
                zoneLabel = "Cible atteinte : le ressenti serait stable. Tes objectifs manuels sont ceux appliqués.",
            ),
        ),
        onAddItem = { _, _ -> },
        onOpenPlan = {},
        onManageRange = {},
    )
}

@Preview(showBackground = true, name = "Journal — jour passé, sans saisie")
@Composable
private fun JournalPastDayPreview() = PreviewShell {
    val day = emptyDay()
    JournalScreen(
        state = JournalUiState(today = day.date, selectedDate = day.date.minusDays(2), day = day),
        onAddItem = { _, _ -> },
        onOpenPlan = {},
        onManageRange = {},
    )
}

@Preview(showBackground = true, name = "Journal — chargement")
@Composable
private fun JournalLoadingPreview() = PreviewShell {
    // Only isLoading is set; every other field keeps its default.
    JournalScreen(state = JournalUiState(isLoading = true), onAddItem = { _, _ -> }, onOpenPlan = {}, onManageRange = {})
}

@Preview(showBackground = true, name = "Journal — panne")
@Composable
private fun JournalErrorPreview() = PreviewShell {
    // The empty day is built only for its date; no summary is passed, so the error appears without
    // day data.
    val day = emptyDay()
    JournalScreen(
        state = JournalUiState(
            today = day.date,
            selectedDate = day.date,
            loadError = "Vérifie ta connexion, puis réessaie.",
        ),
        onAddItem = { _, _ -> },
        onOpenPlan = {},
        onManageRange = {},
    )
}

@Preview(showBackground = true, name = "Journal — fiche d'une saisie")
@Composable
private fun JournalEntrySheetPreview() = PreviewShell {
    // Index 1 is the rice entry, which has a brand and a photo.
    JournalEntrySheet(
        entry = ENTRIES_LUNCH[1],
        today = TODAY,
        onDismiss = {},
        onSave = {},
        onDelete = {},
    )
}

@Preview(showBackground = true, name = "Journal — fiche d'une saisie déplacée")
@Composable
private fun JournalEntrySheetMovedPreview() = PreviewShell {
    JournalEntrySheet(
        entry = ENTRIES_LUNCH[1].copy(meal = Meal.DINNER),
        today = TODAY,
        onDismiss = {},
        onSave = {},
        onDelete = {},
    )
}

@Preview(showBackground = true, name = "Journal — fiche d'une saisie libre")
@Composable
private fun JournalEntrySheetFreePreview() = PreviewShell {
    JournalEntrySheet(
        entry = CANTEEN,
        today = TODAY,
        onDismiss = {},
        onSave = {},
        onDelete = {},
    )
}

@Preview(showBackground = true, name = "Journal — fiche d'une saisie en portions")
@Composable
private fun JournalEntrySheetPortionPreview() = PreviewShell {
    JournalEntrySheet(
        entry = SODA,
        today = TODAY,
        initialPortion = CAN,
        onDismiss = {},
        onSave = {},
        onDelete = {},
    )
}

@Preview(showBackground = true, name = "Journal — fiche d'une saisie en cours de frappe")
@Composable
private fun JournalEntrySheetTypingPreview() = PreviewShell {
    // The typed text "3" differs from the entry's quantity of 2, showing an edit in progress.
    JournalEntrySheet(
        entry = EGGS,
        today = TODAY,
        initialQuantityText = "3",
        onDismiss = {},
        onSave = {},
        onDelete = {},
    )
}

/**
 * The day totals stay consistent. The meal groups sum to 412 + 684 + 0 + 416 = 1512 kcal, and -588
 * is 1512 − 2100, intake minus target. emptyDay follows the same rule: 0 − 2100 = −2100.
 */
private fun fullDay() = JournalUiState(
    today = TODAY,
    selectedDate = TODAY,
    isLoading = false,
    day = DaySummary(
        TODAY,
        MacroTotals(1512.0, 96.5, 148.0, 54.0, 18.5),
        2100.0,
        -588.0,
        130.0,
        900,
        2000,
        486.0,
        8412,
        6240,
        54,
        listOf(
            MealGroup(Meal.BREAKFAST, 412.0, 22.0, 48.0, 14.0, ENTRIES_BREAKFAST),
            MealGroup(Meal.LUNCH, 684.0, 46.0, 62.0, 26.0, ENTRIES_LUNCH),
            MealGroup(Meal.DINNER, 0.0, 0.0, 0.0, 0.0, emptyList()),
            MealGroup(Meal.SNACK, 416.0, 28.5, 38.0, 14.0, ENTRIES_SNACK),
        ),
        GoalSummary("weekly_rate", 88.0, 80.0, null, -0.5, 2100.0, 2600.0, 82.4, 5.6, 2.4, 70.0),
        210.0,
        70.0,
        30.0,
    ),
    frequents = FREQUENTS,
    workouts = WORKOUTS,
)

/** Journée sans saisie : un groupe vide par repas. */
private fun emptyDay() = DaySummary(
    TODAY,
    MacroTotals(),
    2100.0,
    -2100.0,
    130.0,
    0,
    2000,
    null,
    null,
    null,
    null,
    Meal.entries.map { MealGroup(it, 0.0, 0.0, 0.0, 0.0, emptyList()) },
    null,
)

/**
 * This day has to match the day written into the timestamps in entry() and WORKOUTS. Otherwise
 * entries and workouts fall outside the previewed day.
 */
private val TODAY: LocalDate = LocalDate.of(2026, 8, 13)

private val ENTRIES_BREAKFAST = listOf(
    entry(1L, "Pain de campagne tranché", "Boulangerie du coin", Meal.BREAKFAST, 80.0, 212.0, 7),
    entry(2L, "Yaourt nature brassé", "Danone", Meal.BREAKFAST, 125.0, 76.0, 7, FoodImageKind.PRODUCT),
    entry(3L, "Café noir", null, Meal.BREAKFAST, 200.0, 4.0, 7, FoodImageKind.MANUAL),
)

private val ENTRIES_LUNCH = listOf(
    entry(4L, "Tajine du dimanche", null, Meal.LUNCH, 150.0, 248.0, 12, FoodImageKind.RECIPE),
    entry(5L, "Riz basmati cuit", "Taureau Ailé", Meal.LUNCH, 220.0, 286.0, 12),
    entry(6L, "Haricots verts", "Picard", Meal.LUNCH, 180.0, 54.0, 12),
)

private val ENTRIES_SNACK = listOf(
    entry(7L, "Amandes grillées non salées", "Bio Village", Meal.SNACK, 40.0, 246.0, 16),
    entry(8L, "Banane", null, Meal.SNACK, 120.0, 107.0, 16),
)

/**
 * The unit is overridden to "piece", so the quantity 2.0 counts eggs rather than the default
 * grams.
 */
private val EGGS = entry(9L, "Œuf entier", null, Meal.SNACK, 2.0, 156.0, 8).copy(unit = "piece")

/**
 * A free entry: manual source, no foodId and EntryValues.FREE, unlike the food-backed entries
 * built by entry().
 */
private val CANTEEN = entry(10L, "Gratin de la cantine", null, Meal.LUNCH, 300.0, 450.0, 12, FoodImageKind.MANUAL).copy(
    source = "manual",
    foodId = null,
    values = EntryValues.FREE,
)

private val CAN = FoodPortion("package", 330.0, 1.0, "paquet (330 ml)", "1 canette (330 ml)")

/**
 * The 330 ml quantity equals one CAN, so the sheet opened with initialPortion = CAN starts at
 * exactly one can.
 */
private val SODA = entry(11L, "Cola", "Marque", Meal.SNACK, 330.0, 139.0, 16).copy(
    unit = "ml",
    values = EntryValues.derived(EntrySource.FOOD_ITEM).copy(
        portions = listOf(FoodPortion("ml", 1.0, 100.0, "millilitres"), CAN),
    ),
)

/**
 * kcal100 is per 100 units, so the yogurt gives 125 × 61 / 100 ≈ 76 kcal and the almonds give 40 ×
 * 615 / 100 = 246 kcal. These match the breakfast and snack entries.
 */
private val FREQUENTS = listOf(
    frequent("Yaourt nature brassé", "Danone", 125.0, 61.0),
    frequent("Amandes grillées non salées", "Bio Village", 40.0, 615.0),
    frequent("Flocons d'avoine complets", "Quaker", 60.0, 372.0),
    frequent("Blanc de dinde", null, 100.0, 104.0),
)

private val WORKOUTS = listOf(
    Workout(
        1L,
        Instant.parse("2026-08-13T17:10:00Z"),
        Instant.parse("2026-08-13T17:52:00Z"),
        Duration.ofMinutes(42),
        "running",
        "Course à pied",
        386.0,
        7100,
        7400,
        152,
        178,
        10.1,
        62,
        null,
        "health_connect",
    ),
    Workout(
        2L,
        Instant.parse("2026-08-13T07:05:00Z"),
        Instant.parse("2026-08-13T08:20:00Z"),
        Duration.ofMinutes(75),
        "strength",
        "Renforcement musculaire",
        214.0,
        null,
        null,
        118,
        141,
        null,
        null,
        null,
        "health_connect",
    ),
)

/** Saisie d'aperçu du jour, à l'heure donnée ; les macros sont déduites des kcal par des rapports fixes. */
private fun entry(
    id: Long,
    name: String,
    brand: String?,
    meal: Meal,
    quantity: Double,
    kcal: Double,
    hour: Int,
    kind: FoodImageKind = FoodImageKind.PHOTO,
) = JournalEntry(
    id,
    Instant.parse(String.format("2026-08-13T%02d:00:00Z", hour)),
    meal,
    name,
    brand,
    quantity,
    "g",
    kcal,
    kcal / 22.0,
    kcal / 9.0,
    kcal / 34.0,
    kcal / 120.0,
    null,
    null,
    null,
    "off",
    id,
    values = EntryValues.derived(EntrySource.FOOD_ITEM),
    imageUrl = if (kind == FoodImageKind.PHOTO) "https://images.openfoodfacts.org/images/products/$id.jpg" else null,
    imageKind = kind,
    imageDescription = when (kind) {
        // This when has no else branch, so adding a FoodImageKind stops compilation until a
        // description and a credit are given for it here.
        FoodImageKind.PHOTO -> "Photo de $name"
        FoodImageKind.PRODUCT -> "Pas de photo pour ce produit"
        FoodImageKind.RECIPE -> "Recette\u00a0: pas de photo de produit"
        FoodImageKind.MANUAL -> "Saisi à la main\u00a0: aucun produit derrière cette ligne"
    },
    imageCredit = when (kind) {
        // Only product-backed kinds carry the data credit; recipes and manual lines get none.
        FoodImageKind.PHOTO, FoodImageKind.PRODUCT -> "Données produits\u00a0: Open Food Facts (ODbL)"
        FoodImageKind.RECIPE, FoodImageKind.MANUAL -> null
    },
)

/**
 * remoteId comes from the name's hashCode, so the same name always gives the same id. Two
 * different names can still collide.
 */
private fun frequent(name: String, brand: String?, quantity: Double, kcal100: Double) = FrequentFood(
    FoodProduct(
        remoteId = name.hashCode().toLong(),
        name = name,
        brand = brand,
        kcal100 = kcal100,
    ),
    quantity,
    Meal.SNACK,
    useCount = 12,
)

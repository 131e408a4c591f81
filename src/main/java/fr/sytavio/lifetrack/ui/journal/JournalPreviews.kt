/*
 * Compose previews for the journal screen and the entry edit sheet, all fed by fixed sample data
 * held in the private values at the end. fullDay() builds the base JournalUiState. Most screen
 * previews copy it and change only the day fields under test. previewRange() builds a
 * CalorieRange, and withRange() puts that range into a fresh fullDay(). Previews with a private
 * name are wrapped in PreviewShell, and the sheet previews pass empty lambdas for every callback.
 * Nothing is shared between previews except the read-only sample lists and the fixed TODAY date.
 */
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
import fr.sytavio.lifetrack.data.targets.NutritionTarget
import fr.sytavio.lifetrack.sync.food.FoodPortion
import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.FrequentFood
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme
import java.time.Duration
import java.time.Instant
import java.time.LocalDate

/** Journée complète. */
@Preview(name = "Journal — Jour complet", showSystemUi = true)
@Composable
fun JournalScreenPreview() {
    // Renders fullDay() unchanged. Every JournalScreen call in this file passes animate = false
    // and a default JournalActions().
    JournalScreen(fullDay(), actions = JournalActions(), animate = false)
}

/** Période par défaut. */
@Preview(name = "Journal — Période par défaut", showSystemUi = true)
@Composable
fun JournalScreenDefaultRangePreview() {
    // previewRange() with no arguments gives a target of 2100, the same value fullDay() uses as
    // its budget, and zone RED_LOW.
    val state = fullDay()
    JournalScreen(
        state.copy(day = state.day?.copy(calorieRange = previewRange())),
        actions = JournalActions(),
        animate = false,
    )
}

/** Période bien en dessous de la cible. */
@Preview(name = "Journal — Période · En dessous matin", showSystemUi = true)
@Composable
fun JournalScreenUnderTargetPreview() {
    // With a 3170 target, the red low bound is 3170 - 420 = 2750, so the fixed 1512 kcal intake
    // sits far below it; the zone and label are passed in to match.
    val state = fullDay()
    JournalScreen(
        state.copy(
            day = state.day?.copy(
                calorieRange = previewRange(3170.0, zone = CalorieZone.OUT_LOW, zoneLabel = "Très en dessous de la cible"),
            ),
        ),
        actions = JournalActions(),
        animate = false,
    )
}

/** Période bien en dessous de la cible, seconde variante. */
@Preview(name = "Journal — Période · En dessous F", showSystemUi = true)
@Composable
fun JournalScreenUnderTargetAltPreview() {
    val state = fullDay()
    JournalScreen(
        state.copy(
            day = state.day?.copy(
                calorieRange = previewRange(3170.0, zone = CalorieZone.OUT_LOW, zoneLabel = "Très en dessous de la cible"),
            ),
        ),
        actions = JournalActions(),
        animate = false,
    )
}

/** Période dans la cible. */
@Preview(name = "Journal — Période · Dans la cible", showSystemUi = true)
@Composable
fun JournalScreenOnTargetPreview() {
    // budgetKcal and the range target are both set to 2600 so they agree. The zone is IN_TARGET
    // only because it is passed in: previewRange never derives the zone from intakeKcal, which
    // stays 1512, below the red low bound of 2600 - 420 = 2180.
    val state = fullDay()
    JournalScreen(
        state.copy(
            day = state.day?.copy(
                budgetKcal = 2600.0,
                calorieRange = previewRange(2600.0, zone = CalorieZone.IN_TARGET, zoneLabel = "Dans la cible"),
            ),
        ),
        actions = JournalActions(),
        animate = false,
    )
}

/** Période dans la cible, cible issue du planning. */
@Preview(name = "Journal — Période · Dans la cible · jour d'exercice", showSystemUi = true)
@Composable
fun JournalScreenOnTargetScheduledPreview() {
    // cheatDay stays false, so the shift is 0, there are no shift reasons and cheatDayMode is
    // null; only cheatDaySource carries CHEAT_DAY_FROM_SCHEDULE.
    val state = fullDay()
    JournalScreen(
        state.copy(
            day = state.day?.copy(
                budgetKcal = 2600.0,
                calorieRange = previewRange(2600.0, zone = CalorieZone.IN_TARGET, zoneLabel = "Dans la cible", source = CHEAT_DAY_FROM_SCHEDULE),
            ),
        ),
        actions = JournalActions(),
        animate = false,
    )
}

/** Aucune cible définie. */
@Preview(name = "Journal — Période · Aucune cible", showSystemUi = true)
@Composable
fun JournalScreenNoTargetPreview() {
    // All five targets are nulled together, so no leftover target from fullDay() remains visible.
    val state = fullDay()
    JournalScreen(
        state.copy(
            day = state.day?.copy(
                budgetKcal = null,
                proteinGoalG = null,
                carbsGoalG = null,
                fatGoalG = null,
                fiberGoalG = null,
            ),
        ),
        actions = JournalActions(),
        animate = false,
    )
}

/** Plusieurs cibles visibles : calories et protéines. */
@Preview(name = "Journal — Période · Plusieurs cibles", showSystemUi = true)
@Composable
fun JournalScreenMultipleTargetsPreview() {
    // Each target listed in manualTargets is also given a value here, so neither manual target
    // falls back to whatever fullDay() holds.
    val state = fullDay()
    JournalScreen(
        state.copy(
            day = state.day?.copy(
                manualTargets = setOf(NutritionTarget.CALORIES, NutritionTarget.PROTEIN),
                budgetKcal = 2800.0,
                proteinGoalG = 180.0,
            ),
        ),
        actions = JournalActions(),
        animate = false,
    )
}

/** Jour vide, sans entrées ni suggestions. */
@Preview(name = "Journal — Jour vide", showSystemUi = true)
@Composable
fun JournalScreenEmptyDayPreview() {
    // Frequents are cleared along with the day, because clearing only day would still show
    // fullDay()'s list.
    JournalScreen(
        fullDay().copy(day = emptyDay(), frequents = emptyList()),
        actions = JournalActions(),
        animate = false,
    )
}

/** Jour passé affichant la date des données synchronisées. */
@Preview(name = "Journal — Données re-synchronisées", showSystemUi = true)
@Composable
fun JournalScreenSyncInfoPreview() {
    // The date moves three days back while the rest of fullDay() is kept, so only the past-day
    // display and staleLabel change.
    JournalScreen(
        fullDay().copy(
            date = TODAY.minusDays(3),
            staleLabel = "Données du 10 août à 21:04",
        ),
        actions = JournalActions(),
        animate = false,
    )
}

/** État minimal sur la date du jour. */
@Preview(name = "Journal — Aujourd'hui (avance désactivée)", showSystemUi = true)
@Composable
fun JournalScreenTodayPreview() {
    // Only date and today are given, and they are equal; day, frequents, workouts, loading and
    // failure keep their JournalUiState defaults.
    JournalScreen(JournalUiState(date = TODAY, today = TODAY), actions = JournalActions(), animate = false)
}

/** Erreur réseau. */
@Preview(name = "Journal — Erreur réseau", showSystemUi = true)
@Composable
fun JournalScreenErrorPreview() {
    // The state is built from scratch with no day, so only the failure text is shown with loading
    // = false.
    JournalScreen(
        JournalUiState(
            date = TODAY,
            today = TODAY,
            loading = false,
            failure = "Serveur injoignable. Vérifie ta connexion.",
        ),
        actions = JournalActions(),
        animate = false,
    )
}

// ── Feuille d'édition d'une prise ──────────────────────────────────────────────────────────────

/** Prise quantifiée. */
@Preview(name = "Feuille d'édition · Entrée quantifiée", heightDp = 740)
@Composable
fun JournalEntrySheetLunchPreview() {
    // First lunch entry, a RECIPE kind, with the edit quantity equal to the entry's own 150.
    JournalEntrySheet(
        edit = EntryEdit(entry = ENTRIES_LUNCH.first(), quantity = 150.0),
        onQuantityChange = {},
        onQuantityTap = {},
        onQuantityTyped = {},
        onQuantityCommit = {},
        onMealChange = {},
        onPortionChange = {},
        onMacroTyped = { _, _ -> },
        onSave = {},
        onDelete = {},
        onDismiss = {},
    )
}

/** Œufs au petit déjeuner. */
@Preview(name = "Feuille d'édition · Œufs (petit-déj.)", heightDp = 740)
@Composable
fun JournalEntrySheetBreakfastPreview() {
    // EGGS belongs to SNACK, but the edit sets meal = BREAKFAST, so the sheet shows a meal
    // different from the entry's. Its quantity is 2 in unit "piece".
    JournalEntrySheet(
        edit = EntryEdit(entry = EGGS, quantity = 2.0, meal = Meal.BREAKFAST),
        onQuantityChange = {},
        onQuantityTap = {},
        onQuantityTyped = {},
        onQuantityCommit = {},
        onMealChange = {},
        onPortionChange = {},
        onMacroTyped = { _, _ -> },
        onSave = {},
        onDelete = {},
        onDismiss = {},
    )
}

/** Cantine. */
@Preview(name = "Feuille d'édition · Cantine (services)", heightDp = 740)
@Composable
fun JournalEntrySheetCanteenPreview() {
    // CANTEEN uses EntryValues.FREE, source "manual" and no foodItemId, unlike the entry()
    // defaults.
    JournalEntrySheet(
        edit = EntryEdit(entry = CANTEEN, quantity = 300.0),
        onQuantityChange = {},
        onQuantityTap = {},
        onQuantityTyped = {},
        onQuantityCommit = {},
        onMealChange = {},
        onPortionChange = {},
        onMacroTyped = { _, _ -> },
        onSave = {},
        onDelete = {},
        onDismiss = {},
    )
}

/** Soda en canettes. */
@Preview(name = "Feuille d'édition · Canettes (prédéfini)", heightDp = 1300)
@Composable
fun JournalEntrySheetSodaPreview() {
    // portion = CAN is the only extra field compared with the other sheet previews.
    JournalEntrySheet(
        edit = EntryEdit(entry = SODA, quantity = 2.0, portion = CAN),
        onQuantityChange = {},
        onQuantityTap = {},
        onQuantityTyped = {},
        onQuantityCommit = {},
        onMealChange = {},
        onPortionChange = {},
        onMacroTyped = { _, _ -> },
        onSave = {},
        onDelete = {},
        onDismiss = {},
    )
}

/** Entrée avec une référence. */
@Preview(name = "Feuille d'édition · Entrée cuisinée (hors ligne)", heightDp = 740)
@Composable
fun JournalEntrySheetLunchReferencePreview() {
    // typed is "137" while quantity stays 150, so the typed text and the numeric quantity differ
    // in this state.
    JournalEntrySheet(
        edit = EntryEdit(entry = ENTRIES_LUNCH.first(), quantity = 150.0, typed = "137"),
        onQuantityChange = {},
        onQuantityTap = {},
        onQuantityTyped = {},
        onQuantityCommit = {},
        onMealChange = {},
        onPortionChange = {},
        onMacroTyped = { _, _ -> },
        onSave = {},
        onDelete = {},
        onDismiss = {},
    )
}

// =====================================================================================================================
// Aperçus de l'écran Journal.
// =====================================================================================================================

/** Enveloppe d'aperçu commune, sur le fond du thème de l'app. */
@Composable
private fun PreviewShell(content: @Composable () -> Unit) = LifeTrackTheme {
    // The Surface fills the whole preview and paints the theme background, so content is not drawn
    // over the tool's default backdrop.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) { content() }
}

/**
 * Same fullDay() state as JournalScreenPreview, but drawn inside PreviewShell rather than as a
 * system-UI preview.
 */
@Preview(showBackground = true, name = "Journal — journée entière")
@Composable
private fun JournalFullDayPreview() = PreviewShell {
    JournalScreen(state = fullDay(), actions = JournalActions(), animate = false)
}

/** Plage calorique d'aperçu, aux bornes symétriques autour de la cible ; un jour plaisir la ramène dans la cible. */
private fun previewRange(
    target: Double = 2100.0,
    cheatDay: Boolean = false,
    zone: CalorieZone = CalorieZone.RED_LOW,
    zoneLabel: String = "Nettement sous la cible",
    source: String? = if (cheatDay) "date" else null,
) = CalorieRange(
    targetKcal = target,
    greenLowKcal = target - 105.0,
    greenHighKcal = target + 105.0,
    orangeLowKcal = target - 210.0,
    orangeHighKcal = target + 210.0,
    redLowKcal = target - 420.0,
    redHighKcal = target + 420.0,
    bmrKcal = 1780.0,
    maintenanceKcal = 2600.0,
    shiftKcal = if (cheatDay) 500.0 else 0.0,
    shiftReasons = if (cheatDay) {
        // The single reason carries the same 500 kcal as shiftKcal. The shift does not move the
        // bands: with cheatDay and the default target, green is still 1995–2205, because every
        // bound is computed from target alone.
        listOf(CalorieShiftReason("cheat_day", 500.0, "Jour plaisir\u00a0: cible à l\u2019entretien."))
    } else {
        // Without a cheat day the list is empty and shiftKcal is 0. Band widths are fixed offsets
        // of 105, 210 and 420 kcal at any target. For 3170, green runs 3065–3275, not 5 % of the
        // target, even though precisionPct is 5.0.
        emptyList()
    },
    cheatDay = cheatDay,
    cheatDayMode = if (cheatDay) "maintenance" else null,
    precisionPct = 5.0,
    cheatDaySource = source,
    zone = if (cheatDay) CalorieZone.IN_TARGET else zone,
    zoneLabel = zoneLabel,
    intakeKcal = 1512.0,
)

/** A full day with its calorie range set to [range]. */
private fun withRange(range: CalorieRange): JournalUiState {
    // A new fullDay() is built on each call, so no preview shares a mutable state object.
    val state = fullDay()
    // day?.copy keeps a null day as null; fullDay() always sets day, so the range is always
    // applied here.
    return state.copy(day = state.day?.copy(calorieRange = range))
}

/**
 * Default RED_LOW happens to match the data: the intake of 1512 is below the red low bound of 2100
 * - 420 = 1680.
 */
@Preview(showBackground = true, name = "Journal — plage : >700 km (cardio signalé)")
@Composable
private fun JournalZonedRangePreview() = PreviewShell {
    // With the default 2100 target, the green band runs from 1995 to 2205.
    JournalScreen(
        state = withRange(previewRange()),
        actions = JournalActions(),
        animate = false,
    )
}

/**
 * Only zoneLabel differs from JournalZonedRangePreview; it tests wrapping of a long label with
 * non-breaking spaces.
 */
@Preview(showBackground = true, name = "Journal — plage : >700 km, libellé long")
@Composable
private fun JournalZonedRangeLongLabelPreview() = PreviewShell {
    JournalScreen(
        state = withRange(
            previewRange(zoneLabel = "Entre 1\u00a0995 et 2\u00a0205\u00a0kcal (≈\u00a0m95), par le cardio signalé et un jeûne long-fasted."),
        ),
        actions = JournalActions(),
        animate = false,
    )
}

/**
 * The density of 3.2 and font scale of 1.85 apply only to the content inside
 * CompositionLocalProvider.
 */
@Preview(showBackground = true, name = "Journal — plage : >700 km, gros texte très poussé")
@Composable
private fun JournalZonedRangeLargeFontPreview() = PreviewShell {
    // JournalZonedRangePreview brings its own PreviewShell, so theme and Surface are nested twice;
    // only the inner one sees the overridden density.
    CompositionLocalProvider(
        LocalDensity provides Density(density = 3.2f, fontScale = 1.85f),
    ) {
        JournalZonedRangePreview()
    }
}

/**
 * Besides the forced zone, the cheat day sets shiftKcal 500, cheatDayMode "maintenance" and
 * cheatDaySource "date", which comes from the default source expression.
 */
@Preview(showBackground = true, name = "Journal — jour plaisir (mode entretien)")
@Composable
private fun JournalCheatDayPreview() = PreviewShell {
    // With cheatDay = true, previewRange forces the zone to IN_TARGET whatever zone is passed.
    JournalScreen(
        state = withRange(previewRange(cheatDay = true)),
        actions = JournalActions(),
        animate = false,
    )
}

/**
 * Passing source overrides the "date" default that cheatDay = true would otherwise pick.
 */
@Preview(showBackground = true, name = "Journal — jour plaisir programmé (Quitter le déficit)")
@Composable
private fun JournalCheatDayFromSchedulePreview() = PreviewShell {
    JournalScreen(
        state = withRange(previewRange(cheatDay = true, source = CHEAT_DAY_FROM_SCHEDULE)),
        actions = JournalActions(),
        animate = false,
    )
}

@Preview(showBackground = true, name = "Journal — plage : mode manuel sans bornes")
@Composable
private fun JournalManualTargetsPreview() = PreviewShell {
    // Manual calorie targets: the budget carries the manual badge over the range.
    val state = withRange(previewRange(target = 2100.0))
    // Only CALORIES is marked manual; budgetKcal keeps the value from fullDay(), and the range
    // built above stays attached.
    JournalScreen(
        state = state.copy(day = state.day?.copy(manualTargets = setOf(NutritionTarget.CALORIES))),
        actions = JournalActions(),
        animate = false,
    )
}

@Preview(showBackground = true, name = "Journal — plage : jour plaisir sans date stable")
@Composable
private fun JournalNoGoalPreview() = PreviewShell {
    // cheatDay stays false, so shift is 0 and reasons is empty while the source is still set.
    JournalScreen(
        state = withRange(
            previewRange(
                zone = CalorieZone.RED_HIGH,
                zoneLabel = "Nettement au-dessus de la cible",
                source = "everyday_countdown",
            ),
        ),
        actions = JournalActions(),
        animate = false,
    )
}

@Preview(showBackground = true, name = "Journal — jour vide, zone NEUTRE (piste pourtant haute)")
@Composable
private fun JournalEmptyDayPreview() = PreviewShell {
    // emptyDay() is used for its date and meal groups; the state is not derived from fullDay(), so
    // frequents and workouts keep their defaults.
    val day = emptyDay()
    // The range still reports intakeKcal 1512 from previewRange, even though this day has no
    // entries.
    JournalScreen(
        state = JournalUiState(
            date = day.date,
            today = day.date,
            loading = false,
            day = day.copy(
                calorieRange = previewRange(
                    zone = CalorieZone.UNKNOWN,
                    zoneLabel = "Cible atteinte : le ressenti serait stable. Tes objectifs manuels sont ceux appliqués.",
                ),
            ),
        ),
        actions = JournalActions(),
        animate = false,
    )
}

@Preview(showBackground = true, name = "Journal — jour passé, sans saisie")
@Composable
private fun JournalPastDayPreview() = PreviewShell {
    // emptyDay() carries no calorieRange override, so this preview shows the day as emptyDay()
    // builds it.
    val day = emptyDay()
    // date is two days before today, so the screen is given a past day with no entries.
    JournalScreen(
        state = JournalUiState(date = day.date.minusDays(2), today = day.date, loading = false, day = day),
        actions = JournalActions(),
        animate = false,
    )
}

@Preview(showBackground = true, name = "Journal — chargement")
@Composable
private fun JournalLoadingPreview() = PreviewShell {
    // Only the dates and loading are set; every other field keeps its default.
    JournalScreen(state = JournalUiState(date = TODAY, today = TODAY, loading = true), actions = JournalActions(), animate = false)
}

@Preview(showBackground = true, name = "Journal — panne")
@Composable
private fun JournalErrorPreview() = PreviewShell {
    // The day is computed only to reuse its date; it is not placed in the state, so day keeps its
    // default.
    val day = emptyDay()
    JournalScreen(
        state = JournalUiState(
            date = day.date,
            today = day.date,
            loading = false,
            failure = "Vérifie ta connexion, puis réessaie.",
        ),
        actions = JournalActions(),
        animate = false,
    )
}

@Preview(showBackground = true, name = "Journal — fiche d'une saisie")
@Composable
private fun JournalEntrySheetPreview() = PreviewShell {
    // The rice entry (index 1, 220 g), with the edit quantity taken from the entry itself.
    JournalEntrySheet(
        edit = EntryEdit(entry = ENTRIES_LUNCH[1], quantity = ENTRIES_LUNCH[1].quantity),
        onQuantityChange = {},
        onQuantityTap = {},
        onQuantityTyped = {},
        onQuantityCommit = {},
        onMealChange = {},
        onPortionChange = {},
        onMacroTyped = { _, _ -> },
        onSave = {},
        onDelete = {},
        onDismiss = {},
    )
}

@Preview(showBackground = true, name = "Journal — fiche d'une saisie déplacée")
@Composable
private fun JournalEntrySheetMovedPreview() = PreviewShell {
    // Same entry as the previous sheet, with meal set to DINNER while the entry itself is LUNCH.
    JournalEntrySheet(
        edit = EntryEdit(entry = ENTRIES_LUNCH[1], quantity = ENTRIES_LUNCH[1].quantity, meal = Meal.DINNER),
        onQuantityChange = {},
        onQuantityTap = {},
        onQuantityTyped = {},
        onQuantityCommit = {},
        onMealChange = {},
        onPortionChange = {},
        onMacroTyped = { _, _ -> },
        onSave = {},
        onDelete = {},
        onDismiss = {},
    )
}

@Preview(showBackground = true, name = "Journal — fiche d'une saisie libre")
@Composable
private fun JournalEntrySheetFreePreview() = PreviewShell {
    // The free-entry case with CANTEEN's own 300 quantity.
    JournalEntrySheet(
        edit = EntryEdit(entry = CANTEEN, quantity = CANTEEN.quantity),
        onQuantityChange = {},
        onQuantityTap = {},
        onQuantityTyped = {},
        onQuantityCommit = {},
        onMealChange = {},
        onPortionChange = {},
        onMacroTyped = { _, _ -> },
        onSave = {},
        onDelete = {},
        onDismiss = {},
    )
}

@Preview(showBackground = true, name = "Journal — fiche d'une saisie en portions")
@Composable
private fun JournalEntrySheetPortionPreview() = PreviewShell {
    // The portion is applied through withPortion(CAN) after construction, whereas
    // JournalEntrySheetSodaPreview passes portion = CAN to the constructor.
    JournalEntrySheet(
        edit = EntryEdit(entry = SODA, quantity = SODA.quantity).withPortion(CAN),
        onQuantityChange = {},
        onQuantityTap = {},
        onQuantityTyped = {},
        onQuantityCommit = {},
        onMealChange = {},
        onPortionChange = {},
        onMacroTyped = { _, _ -> },
        onSave = {},
        onDelete = {},
        onDismiss = {},
    )
}

@Preview(showBackground = true, name = "Journal — fiche d'une saisie en cours de frappe")
@Composable
private fun JournalEntrySheetTypingPreview() = PreviewShell {
    // typed "3" differs from EGGS.quantity of 2, giving a sheet whose typed text and quantity
    // disagree.
    JournalEntrySheet(
        edit = EntryEdit(entry = EGGS, quantity = EGGS.quantity, typed = "3"),
        onQuantityChange = {},
        onQuantityTap = {},
        onQuantityTyped = {},
        onQuantityCommit = {},
        onMealChange = {},
        onPortionChange = {},
        onMacroTyped = { _, _ -> },
        onSave = {},
        onDelete = {},
        onDismiss = {},
    )
}

/**
 * The MacroTotals are the sums of the four meal groups: 412 + 684 + 0 + 416 = 1512 kcal and 22 +
 * 46 + 28.5 = 96.5 for the second value. The -588 equals 1512 - 2100. Group kcal are literals and
 * are not summed from their entries; breakfast entries add up to 292.
 */
private fun fullDay() = JournalUiState(
    date = TODAY,
    today = TODAY,
    loading = false,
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
 * entry() timestamps and the WORKOUTS instants hard-code this same day in their strings, so
 * changing TODAY alone would leave them on the old day.
 */
private val TODAY: LocalDate = LocalDate.of(2026, 8, 13)

/**
 * Ids 1 to 8 run across the three lists and continue with 9 to 11 for EGGS, CANTEEN and SODA;
 * entry() also reuses each id as the foodItemId. Hours 7, 12 and 16 set the entry times.
 */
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
 * copy replaces the "g" unit set by entry(), so 2.0 means two pieces at 156 kcal in total.
 */
private val EGGS = entry(9L, "Œuf entier", null, Meal.SNACK, 2.0, 156.0, 8).copy(unit = "piece")

/**
 * The copy clears the "off" source, the id-based foodItemId and the derived values that entry()
 * set, turning the entry into a free manual line.
 */
private val CANTEEN = entry(10L, "Gratin de la cantine", null, Meal.LUNCH, 300.0, 450.0, 12, FoodImageKind.MANUAL).copy(
    source = "manual",
    foodItemId = null,
    values = EntryValues.FREE,
)

/**
 * The same CAN instance is in SODA's portions list and is passed to the sheet previews, so the
 * selected portion is one of the entry's own portions.
 */
private val CAN = FoodPortion("package", 330.0, 1.0, "paquet (330 ml)", "1 canette (330 ml)")

/**
 * SODA lists a per-millilitre portion alongside CAN; the unit is changed to "ml" to match its 330
 * quantity.
 */
private val SODA = entry(11L, "Cola", "Marque", Meal.SNACK, 330.0, 139.0, 16).copy(
    unit = "ml",
    values = EntryValues.derived(EntrySource.FOOD_ITEM).copy(
        portions = listOf(FoodPortion("ml", 1.0, 100.0, "millilitres"), CAN),
    ),
)

/**
 * Each item gets its foodItemId from frequent(); all use Meal.SNACK and a useCount of 12.
 */
private val FREQUENTS = listOf(
    frequent("Yaourt nature brassé", "Danone", 125.0, 61.0),
    frequent("Amandes grillées non salées", "Bio Village", 40.0, 615.0),
    frequent("Flocons d'avoine complets", "Quaker", 60.0, 372.0),
    frequent("Blanc de dinde", null, 100.0, 104.0),
)

/**
 * Each Duration matches its instants: from :10 to :52 is 42 minutes, and from 07:05 to 08:20 is 75
 * minutes. Both records share the same trailing source string.
 */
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
    imageAlt = when (kind) {
        // Only PHOTO gets an imageUrl, built from the id; the other kinds get null and an alt text
        // explaining the missing photo. The four macro values are kcal divided by 22, 9, 34 and
        // 120, so 212 kcal gives about 9.6, 23.6, 6.2 and 1.8.
        FoodImageKind.PHOTO -> "Photo de $name"
        FoodImageKind.PRODUCT -> "Pas de photo pour ce produit"
        FoodImageKind.RECIPE -> "Recette\u00a0: pas de photo de produit"
        FoodImageKind.MANUAL -> "Saisi à la main\u00a0: aucun produit derrière cette ligne"
    },
    attribution = when (kind) {
        // Both when blocks are expressions, so each must cover every FoodImageKind; attribution is
        // set for PHOTO and PRODUCT and null for RECIPE and MANUAL.
        FoodImageKind.PHOTO, FoodImageKind.PRODUCT -> "Données produits\u00a0: Open Food Facts (ODbL)"
        FoodImageKind.RECIPE, FoodImageKind.MANUAL -> null
    },
)

/**
 * foodItemId comes from the name's hashCode, so the same name always gives the same id. Two
 * different names can still collide.
 */
private fun frequent(name: String, brand: String?, quantity: Double, kcal100: Double) = FrequentFood(
    FoodProduct(
        foodItemId = name.hashCode().toLong(),
        name = name,
        brand = brand,
        kcal100 = kcal100,
    ),
    quantity,
    Meal.SNACK,
    useCount = 12,
)

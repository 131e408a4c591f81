package fr.sytavio.lifetrack.ui.journal

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import fr.sytavio.lifetrack.data.journal.CalorieZone
import fr.sytavio.lifetrack.data.targets.NutritionTarget
import fr.sytavio.lifetrack.sync.food.Meal

/** Journée complète. */
@Preview(name = "Journal — Jour complet", showSystemUi = true)
@Composable
fun JournalScreenPreview() {
    JournalScreen(fullDay(), actions = JournalActions(), animate = false)
}

/** Période par défaut. */
@Preview(name = "Journal — Période par défaut", showSystemUi = true)
@Composable
fun JournalScreenDefaultRangePreview() {
    // If fullDay() has no day, the safe call leaves day null and the range override is dropped
    // without any error. The same applies to every state.day?.copy below.
    val state = fullDay()
    JournalScreen(
        state.copy(day = state.day?.copy(range = previewRange())),
        actions = JournalActions(),
        animate = false,
    )
}

/** Période bien en dessous de la cible. */
@Preview(name = "Journal — Période · En dessous matin", showSystemUi = true)
@Composable
fun JournalScreenUnderTargetPreview() {
    val state = fullDay()
    JournalScreen(
        state.copy(
            day = state.day?.copy(
                range = previewRange(3170.0, zone = CalorieZone.OUT_LOW, label = "Très en dessous de la cible"),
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
    // This passes the same state as JournalScreenUnderTargetPreview, so the two previews differ
    // only by name.
    val state = fullDay()
    JournalScreen(
        state.copy(
            day = state.day?.copy(
                range = previewRange(3170.0, zone = CalorieZone.OUT_LOW, label = "Très en dessous de la cible"),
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
    // The calorie target is set to the same 2600.0 as the range, so the range and the day's target
    // stay consistent for the in-target case.
    val state = fullDay()
    JournalScreen(
        state.copy(
            day = state.day?.copy(
                calorieTarget = 2600.0,
                range = previewRange(2600.0, inZone = true, label = "Dans la cible"),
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
    // This is the same state as the previous preview except for source = "schedule", which
    // isolates the effect of the target's origin.
    val state = fullDay()
    JournalScreen(
        state.copy(
            day = state.day?.copy(
                calorieTarget = 2600.0,
                range = previewRange(2600.0, inZone = true, label = "Dans la cible", source = "schedule"),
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
    // All six targets are nulled together, so no leftover target from fullDay() remains visible.
    val state = fullDay()
    JournalScreen(
        state.copy(
            day = state.day?.copy(
                calorieTarget = null,
                proteinTarget = null,
                fatTarget = null,
                fiberTarget = null,
                sugarTarget = null,
                sodiumTarget = null,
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
    // Each target listed in visibleTargets is also given a value here, so neither visible target
    // falls back to whatever fullDay() holds.
    val state = fullDay()
    JournalScreen(
        state.copy(
            day = state.day?.copy(
                visibleTargets = setOf(NutritionTarget.CALORIES, NutritionTarget.PROTEIN),
                calorieTarget = 2800.0,
                proteinTarget = 180.0,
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
    // Entries and suggestions are cleared along with the day, because clearing only day would
    // still show fullDay()'s lists.
    JournalScreen(
        fullDay().copy(day = emptyDay(), entries = emptyList(), suggestions = emptyList()),
        actions = JournalActions(),
        animate = false,
    )
}

/** Jour passé affichant la date des données synchronisées. */
@Preview(name = "Journal — Données re-synchronisées", showSystemUi = true)
@Composable
fun JournalScreenSyncInfoPreview() {
    // The date moves three days back while the rest of fullDay() is kept, so only the past-day
    // display and syncLabel change.
    JournalScreen(
        fullDay().copy(
            date = TODAY.minusDays(3),
            syncLabel = "Données du 10 août à 21:04",
        ),
        actions = JournalActions(),
        animate = false,
    )
}

/** État minimal sur la date du jour. */
@Preview(name = "Journal — Aujourd'hui (avance désactivée)", showSystemUi = true)
@Composable
fun JournalScreenTodayPreview() {
    // Only date and today are given, both set to TODAY, so every other field keeps the defaults of
    // JournalUiState.
    JournalScreen(JournalUiState(date = TODAY, today = TODAY), actions = JournalActions(), animate = false)
}

/** Erreur réseau. */
@Preview(name = "Journal — Erreur réseau", showSystemUi = true)
@Composable
fun JournalScreenErrorPreview() {
    // loading is set to false explicitly, so this state carries only the error message.
    JournalScreen(
        JournalUiState(
            date = TODAY,
            today = TODAY,
            loading = false,
            errorMessage = "Serveur injoignable. Vérifie ta connexion.",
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
    // Every callback is a no-op, so interacting with the preview changes nothing. A two-argument
    // callback needs the { _, _ -> } form.
    JournalEntrySheet(
        edit = EntryEdit(entry = ENTRIES_LUNCH.first(), factor = 150.0),
        onFactorChange = {},
        onUseServings = {},
        onCreationChange = {},
        onShowCreateDish = {},
        onMealChange = {},
        onContainerChange = {},
        onItemChange = { _, _ -> },
        onSave = {},
        onUndo = {},
        onRemove = {},
    )
}

/** Œufs au petit déjeuner. */
@Preview(name = "Feuille d'édition · Œufs (petit-déj.)", heightDp = 740)
@Composable
fun JournalEntrySheetBreakfastPreview() {
    JournalEntrySheet(
        edit = EntryEdit(entry = EGGS, factor = 2.0, meal = Meal.BREAKFAST),
        onFactorChange = {},
        onUseServings = {},
        onCreationChange = {},
        onShowCreateDish = {},
        onMealChange = {},
        onContainerChange = {},
        onItemChange = { _, _ -> },
        onSave = {},
        onUndo = {},
        onRemove = {},
    )
}

/** Cantine. */
@Preview(name = "Feuille d'édition · Cantine (services)", heightDp = 740)
@Composable
fun JournalEntrySheetCanteenPreview() {
    JournalEntrySheet(
        edit = EntryEdit(entry = CANTEEN, factor = 300.0),
        onFactorChange = {},
        onUseServings = {},
        onCreationChange = {},
        onShowCreateDish = {},
        onMealChange = {},
        onContainerChange = {},
        onItemChange = { _, _ -> },
        onSave = {},
        onUndo = {},
        onRemove = {},
    )
}

/** Soda en canettes. */
@Preview(name = "Feuille d'édition · Canettes (prédéfini)", heightDp = 1300)
@Composable
fun JournalEntrySheetSodaPreview() {
    // container = CAN is the only extra field compared with the other sheet previews.
    JournalEntrySheet(
        edit = EntryEdit(entry = SODA, factor = 2.0, container = CAN),
        onFactorChange = {},
        onUseServings = {},
        onCreationChange = {},
        onShowCreateDish = {},
        onMealChange = {},
        onContainerChange = {},
        onItemChange = { _, _ -> },
        onSave = {},
        onUndo = {},
        onRemove = {},
    )
}

/** Entrée avec une référence. */
@Preview(name = "Feuille d'édition · Entrée cuisinée (hors ligne)", heightDp = 740)
@Composable
fun JournalEntrySheetLunchReferencePreview() {
    JournalEntrySheet(
        edit = EntryEdit(entry = ENTRIES_LUNCH.first(), factor = 150.0, reference = "137"),
        onFactorChange = {},
        onUseServings = {},
        onCreationChange = {},
        onShowCreateDish = {},
        onMealChange = {},
        onContainerChange = {},
        onItemChange = { _, _ -> },
        onSave = {},
        onUndo = {},
        onRemove = {},
    )
}

/*
 * Describes one in-progress session of five exercises, frozen at a fixed instant, for previews of
 * the live training screen. press, pushup, plank and curl each call state() with a sessionItemId.
 * state() rebuilds the whole session, looks up that item and builds the entry draft from it, so
 * these previews differ only in focus and draft. The items cover distinct cases: sets already
 * logged with load, progression by variant, a timed exercise, and a pair linked to each other
 * through supersetWithItemId. idle() is the screen before any session starts, offering two
 * startable entries.
 */
package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.EquipmentKind
import fr.sytavio.lifetrack.data.training.LiveEquipment
import fr.sytavio.lifetrack.data.training.LiveItem
import fr.sytavio.lifetrack.data.training.LiveLastTime
import fr.sytavio.lifetrack.data.training.LivePrefill
import fr.sytavio.lifetrack.data.training.LiveProgression
import fr.sytavio.lifetrack.data.training.LiveProgressionAxis
import fr.sytavio.lifetrack.data.training.LiveRepUnit
import fr.sytavio.lifetrack.data.training.LiveRest
import fr.sytavio.lifetrack.data.training.LiveScreen
import fr.sytavio.lifetrack.data.training.LiveSession
import fr.sytavio.lifetrack.data.training.LiveSessionState
import fr.sytavio.lifetrack.data.training.LiveSessionSummary
import fr.sytavio.lifetrack.data.training.LiveSet
import fr.sytavio.lifetrack.data.training.LiveStartable
import fr.sytavio.lifetrack.data.training.LiveTarget
import java.time.Instant
import java.time.LocalDate

/** Une séance en cours, sur le papier. */
object LivePreviewData {

    /** Instant fixe de l'aperçu. */
    private val NOW = Instant.parse("2026-09-05T17:45:00Z")

    /**
     * Weight steps shared by both dumbbell equipment definitions: the DUMBBELLS instance used by
     * press and curl, and the single dumbbell of triceps. Changing this list changes all three
     * items.
     */
    private val DUMBBELL_NOTCHES = listOf(2.5, 4.0, 5.0, 6.5, 8.0)

    /**
     * A single instance referenced by both press and curl, so the two items always show the same
     * equipment.
     */
    private val DUMBBELLS = LiveEquipment(EquipmentKind.DUMBBELLS, "Halt\u00e8res r\u00e9glables", "kg par main", true, DUMBBELL_NOTCHES)

    /** Développé militaire : deux séries faites sur trois, aux haltères réglables. */
    private val press = LiveItem(
        sessionItemId = 101L, position = 1, exerciseId = 31L,
        exerciseName = "Développé militaire",
        effectivePicto = "overhead-press",
        muscles = listOf("delto\u00efdes", "triceps"),
        executionSteps = listOf(
            "Debout, pieds \u00e0 largeur de bassin, halt\u00e8res aux \u00e9paules.",
            "Serre les abdos et pousse \u00e0 la verticale sans cambrer.",
        ),
        commonMistake = "Le dos qui se creuse \u00e0 mesure que les halt\u00e8res montent.",
        youtubeQuery = "d\u00e9velopp\u00e9 militaire halt\u00e8res debout technique",
        target = LiveTarget(sets = 3, repMin = 8, repMax = 12, repUnit = LiveRepUnit.REPS, restS = 90, weightKg = 4.0, text = "3 \u00d7 8-12 \u00e0 4 kg par main"),
        equipment = DUMBBELLS,
        progression = LiveProgression(LiveProgressionAxis.LOAD, "charge"),
        sets = listOf(
            LiveSet(id = 41L, sessionItemId = 101L, exerciseId = 31L, index = 1, reps = 10, weightKg = 4.0, text = "10 \u00e0 4 kg par main"),
            LiveSet(id = 42L, sessionItemId = 101L, exerciseId = 31L, index = 2, reps = 10, weightKg = 4.0, text = "10 \u00e0 4 kg par main"),
        ),
        setsDone = 2,
        setsRemaining = 1,
        volumeKg = 300.0,
        prefill = LivePrefill(weightKg = 4.0, reps = 10, source = "previous_set", label = "Comme la s\u00e9rie pr\u00e9c\u00e9dente"),
        lastTime = LiveLastTime(LocalDate.parse("2026-09-02"), 3, "sets", 3, 30, bestWeightKg = 4.0, text = "La derni\u00e8re fois\u00a0: 3 \u00d7 10 \u00e0 4 kg par main"),
    )

    /** 3 × 8-12, sans charge : la progression passe par la variante. */
    private val pushup = LiveItem(
        sessionItemId = 102L, position = 2, exerciseId = 32L,
        exerciseName = "Pompes inclin\u00e9es",
        effectivePicto = "pushup",
        target = LiveTarget(sets = 3, repMin = 8, repMax = 12, repUnit = LiveRepUnit.REPS, restS = 90, text = "3 \u00d7 8-12"),
        equipment = LiveEquipment(EquipmentKind.SUPPORT, "Support", "\u2014", false),
        progression = LiveProgression(LiveProgressionAxis.VARIANT, "variante", scale = listOf("plan de travail", "table", "chaise", "sol"), note = "Baisser d'un niveau quand 3\u00d712 passent propres."),
        setsRemaining = 3,
        prefill = LivePrefill(reps = 10, level = "chaise", source = "last_time", label = "Comme la derni\u00e8re fois"),
        lastTime = LiveLastTime(LocalDate.parse("2026-09-02"), 3, "sets", 3, 30, level = "chaise", text = "La derni\u00e8re fois\u00a0: 3 \u00d7 10 (chaise)"),
    )

    /** L'exercice au temps. */
    private val plank = LiveItem(
        sessionItemId = 103L, position = 3, exerciseId = 33L,
        exerciseName = "Gainage",
        effectivePicto = "plank",
        target = LiveTarget(sets = 3, repMin = 20, repMax = 45, repUnit = LiveRepUnit.SECONDS, repUnitLabel = "secondes", durationS = 20, restS = 60, text = "3 \u00d7 20-45 s"),
        equipment = LiveEquipment(EquipmentKind.BODYWEIGHT, "Poids du corps", "\u2014", false),
        progression = LiveProgression(LiveProgressionAxis.DURATION, "durée"),
        setsRemaining = 3,
        prefill = LivePrefill(durationS = 35, source = "last_time", label = "Comme la dernière fois"),
    )

    /** Un exercice sans historique : le cas neuf. */
    private val curl = LiveItem(
        sessionItemId = 104L, position = 4, exerciseId = 34L,
        exerciseName = "Curl biceps",
        effectivePicto = "curl",
        supersetWithItemId = 105L,
        target = LiveTarget(sets = 2, repMin = 10, repMax = 12, repUnit = LiveRepUnit.REPS, weightKg = 6.0, text = "2 \u00d7 10-12 \u00e0 6 kg par main"),
        equipment = DUMBBELLS,
        progression = LiveProgression(LiveProgressionAxis.LOAD, "charge"),
        setsRemaining = 2,
        prefill = LivePrefill(weightKg = 6.0, reps = 10, source = "programme", label = "Ce que le programme pr\u00e9voit"),
    )

    /** Le même prefill, à zéro entrée : l'exercice n'a jamais été fait. */
    private val triceps = LiveItem(
        sessionItemId = 105L, position = 5, exerciseId = 36L,
        exerciseName = "Extensions triceps",
        effectivePicto = "triceps-extension",
        supersetWithItemId = 104L,
        target = LiveTarget(sets = 2, repMin = 10, repMax = 12, repUnit = LiveRepUnit.REPS, weightKg = 5.0, restS = 60, text = "2 \u00d7 10-12 \u00e0 5 kg"),
        equipment = LiveEquipment(EquipmentKind.DUMBBELL, "Halt\u00e8re", "kg", true, DUMBBELL_NOTCHES),
        progression = LiveProgression(LiveProgressionAxis.LOAD, "charge"),
        setsRemaining = 2,
        prefill = LivePrefill(weightKg = 5.0, reps = 10, source = "programme", label = "Ce que le programme pr\u00e9voit"),
    )

    /**
     * Each id must be the sessionItemId of an entry in session().items (101 to 104 here), or
     * state() fails.
     */
    fun press(): TrainingLiveUiState = state(focus = 101L)
    fun pushup(): TrainingLiveUiState = state(focus = 102L)
    fun plank(): TrainingLiveUiState = state(focus = 103L)
    fun curl(): TrainingLiveUiState = state(focus = 104L)

    /**
     * LiveScreen is built here without a session, so only the timezone and the fixed instant are
     * set. The startable list carries the choices offered before a session begins.
     */
    fun idle(): TrainingLiveUiState = TrainingLiveUiState(
        loading = false,
        screen = LiveScreen(
            tz = "Europe/Paris",
            now = NOW,
        ),
        startable = listOf(
            LiveStartable(2, "S\u00e9ance A", 5, true),
            LiveStartable(3, "S\u00e9ance B", 4),
        ),
    )

    /**
     * A new session is built on every call, so no state is shared between previews. The draft
     * comes from SetEntry.of applied to the focused item.
     */
    private fun state(focus: Long): TrainingLiveUiState {
        val session = session()
        // The !! turns an unknown focus id into an immediate NullPointerException instead of a
        // state built around a missing item.
        val item = session.item(focus)!!
        return TrainingLiveUiState(
            loading = false,
            screen = LiveScreen(tz = "Europe/Paris", now = NOW, session = session),
            focusedItemId = focus,
            draft = SetEntry.of(item),
        )
    }

    /**
     * The times line up with NOW: the session started 43 minutes earlier (17:02 to 17:45 UTC). The
     * rest block's sinceS repeats the 75 seconds subtracted for lastSetAt, so both values must
     * change together. currentItemId stays 101 whatever the focus, so in these previews the
     * focused item and the session's current item can differ.
     */
    private fun session() = LiveSession(
        summary = LiveSessionSummary(
            id = 7, state = LiveSessionState.ACTIVE, stateLabel = "En cours",
            day = LocalDate.parse("2026-09-05"), sessionName = "S\u00e9ance A",
            planName = "D\u00e9butant halt\u00e8res", startedAt = Instant.parse("2026-09-05T17:02:00Z"),
            setsCount = 3,
        ),
        currentItemId = 101L,
        exercisesTotal = 5,
        exercisesDone = 3,
        volumeKg = 450.0,
        rest = LiveRest(lastSetId = 43, lastSetAt = NOW.minusSeconds(75), sinceS = 75, targetS = 90), // 15 restantes
        items = listOf(press, pushup, plank, curl, triceps),
    )
}

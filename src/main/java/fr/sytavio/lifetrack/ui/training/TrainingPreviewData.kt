/*
 * Builds fixed training screen states for previews from a frozen clock, a small exercise catalogue
 * and three item builders. Each public function chooses which items are done and how, then hands
 * them to day(), which derives the sessions and their done counts. The result goes to state(),
 * which adds the clock and catalogue. Notices, the sport-type form, and the loading, unavailable
 * and error cases are added with copy or by building TrainingUiState directly. lockedWeek() builds
 * a read-only plan editor state on its own.
 */
package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.EquipmentKind
import fr.sytavio.lifetrack.data.training.ExerciseCategory
import fr.sytavio.lifetrack.data.training.ExerciseUnit
import fr.sytavio.lifetrack.data.training.SessionKind
import fr.sytavio.lifetrack.data.training.TrainingCheckSource
import fr.sytavio.lifetrack.data.training.TrainingDay
import fr.sytavio.lifetrack.data.training.TrainingDaySession
import fr.sytavio.lifetrack.data.training.TrainingEvidence
import fr.sytavio.lifetrack.data.training.TrainingExercise
import fr.sytavio.lifetrack.data.training.TrainingItem
import fr.sytavio.lifetrack.data.training.TrainingUpcomingDay

import java.time.Duration
import java.time.Instant
import java.time.LocalDate

object TrainingPreviewData {
    /**
     * NOW and TODAY are fixed so that every preview renders the same dates. TODAY is the UTC date
     * of NOW, and the treadmill's doneAt and evidence start are derived from NOW.
     */
    val NOW = Instant.parse("2026-09-08T18:30:00Z")
    val TODAY = LocalDate.of(2026, 9, 8)

    /**
     * The catalogue is keyed by id so that the items' exerciseId values (101, 102, 103) each find
     * an entry. associateBy keeps the last entry if two ids ever collide.
     */
    private val CATALOGUE = listOf(
        catalogue(
            id = 101,
            name = "Tapis de course",
            picto = "treadmill",
            muscles = listOf("jambes", "système cardio-respiratoire"),
            steps = listOf("Règle l'allure entre 4,8 et 5,0 km/h.", "Garde le buste droit, sans t'appuyer sur les barres."),
            mistake = "S'accrocher aux poignées, ce qui retire une partie du travail.",
            youtube = "marche rapide tapis de course technique",
        ),
        catalogue(
            id = 102,
            name = "Développé militaire",
            picto = "overhead-press",
            muscles = listOf("épaules", "triceps"),
            steps = listOf("Verrouille les côtes avant de pousser.", "Pousse jusqu'à bras tendus, sans bloquer la respiration."),
            mistake = "Cambrer le dos pour compenser une charge trop élevée.",
            youtube = "développé militaire haltères debout technique",
        ),
        catalogue(
            id = 103,
            name = "Rowing un bras",
            picto = "row",
            muscles = listOf("dos", "biceps"),
            steps = listOf("Garde le dos plat.", "Tire le coude vers la hanche."),
            mistake = "Arrondir le bas du dos en tirant.",
            youtube = "rowing haltères technique dos débutant",
        ),
    ).associateBy { it.id }

    /**
     * Nothing is done here, so the strength session reports 0 of 2 and the treadmill session
     * reports 0 of 1.
     */
    fun loaded(): TrainingUiState = state(day(listOf(press(), row(), treadmill())))

    /**
     * Only the treadmill is checked, with AUTO source and workout evidence. The strength session
     * stays at 0 of 2, and the treadmill reaches 1 of 1.
     */
    fun partlyAutomatic(): TrainingUiState =
        state(day(listOf(press(), row(), treadmill(done = true, auto = true))))

    /**
     * The treadmill gets an empty sportTypes list, and declaring() builds on this state.
     */
    fun withoutSportType(): TrainingUiState =
        state(day(listOf(press(), row(), treadmill(sports = emptyList()))))

    /**
     * The items match partlyAutomatic(), with an error notice added that carries a string resource
     * and a server message.
     */
    fun refused(): TrainingUiState = state(day(listOf(press(), row(), treadmill(done = true, auto = true)))).copy(
        notice = TrainingNotice(
            id = 1,
            text = R.string.training_check_failed,
            serverMessage = "Serveur injoignable. Vérifie ta connexion.",
            isError = true,
        ),
    )

    /**
     * All three items are done. press and row both carry STRENGTH_SESSION, so the strength
     * doneCount reaches its plannedCount of 2.
     */
    fun complete(): TrainingUiState =
        state(day(listOf(press(done = true), row(done = true), treadmill(done = true, auto = true))))

    /**
     * Starts from withoutSportType() so that the form opens on exercise 101, the item whose
     * sportTypes list is empty.
     */
    fun declaring(): TrainingUiState = withoutSportType().copy(
        declaring = SportTypesForm(exerciseId = 101, exerciseName = "Tapis de course"),
    )

    /**
     * rest = true empties the sessions, so sessionName becomes null.
     */
    fun restDay(): TrainingUiState = state(day(emptyList(), rest = true))
    /**
     * With no items the sessions are empty as well, so this state has neither a plan name nor a
     * session name.
     */
    fun noPlan(): TrainingUiState = state(day(emptyList(), plan = null))
    fun unavailable(): TrainingUiState = TrainingUiState(loading = false, unavailable = true, today = TODAY, now = NOW)
    fun loading(): TrainingUiState = TrainingUiState(loading = true, today = TODAY, now = NOW)
    fun failed(): TrainingUiState = TrainingUiState(
        loading = false,
        error = "Serveur injoignable. Vérifie ta connexion.",
        today = TODAY,
        now = NOW,
    )

    /**
     * startsOn is a Monday, and keys 0 to 6 map to lists of session names. Keys 1 and 4 hold a
     * strength session before "Tapis", and every other key holds only "Tapis".
     */
    fun lockedWeek(): TrainingPlanEditorUiState {
        val monday = LocalDate.of(2026, 8, 31)
        val days = mapOf(
            0 to listOf("Tapis"),
            1 to listOf("Séance A", "Tapis"),
            2 to listOf("Tapis"),
            3 to listOf("Tapis"),
            4 to listOf("Séance B", "Tapis"),
            5 to listOf("Tapis"),
            6 to listOf("Tapis"),
        )
        return TrainingPlanEditorUiState(
            false,
            false,
            name = "Haltères 2×/semaine + tapis quotidien",
            startsOn = monday,
            notes = "Deux séances de force par semaine en alternance A puis B.",
            weekIsReadOnly = true,
            weekAsRead = days,
        )
    }

    private fun state(day: TrainingDay) = TrainingUiState(
        loading = false,
        today = TODAY,
        now = NOW,
        day = day,
        exercises = CATALOGUE,
    )

    private fun day(
        items: List<TrainingItem>,
        rest: Boolean = false,
        plan: String? = "Haltères 2×/semaine + tapis quotidien",
    ): TrainingDay {
        // Sessions are left empty on rest days and whenever there are no items. Each doneCount
        // counts the items whose sessionId matches and that are done; for example, complete()
        // gives 2 for strength and 1 for the treadmill.
        val sessions = if (rest || items.isEmpty()) emptyList() else listOf(
            TrainingDaySession(
                sessionId = STRENGTH_SESSION,
                name = "Séance A",
                kind = SessionKind.STRENGTH,
                programRef = "A",
                focus = "Corps complet — squat, poussée verticale, tirage",
                warmup = "5 min de tapis à allure lente, 10 rotations d'épaules.",
                plannedCount = 2,
                doneCount = items.count { it.sessionId == STRENGTH_SESSION && it.done },
            ),
            TrainingDaySession(
                sessionId = TREADMILL_SESSION,
                name = "Tapis",
                kind = SessionKind.CARDIO,
                programRef = "T",
                focus = "Endurance fondamentale en zone 2",
                warmup = "Cinq premières minutes à allure lente, comprises dans la durée.",
                note = "Les jours de force, la séance A ou B se fait AVANT le tapis — les cinq minutes d'échauffement du tapis servent d'échauffement à la force, le reste de la marche se fait après.",
                plannedCount = 1,
                doneCount = items.count { it.sessionId == TREADMILL_SESSION && it.done },
            ),
        )
        // joinToString gives "Séance A + Tapis" when both sessions exist and "" when there are
        // none, which ifEmpty turns into null. The upcoming list is the same in every state, with
        // dates one to three days after TODAY.
        return TrainingDay(
            date = TODAY,
            planName = plan,
            sessionName = sessions.joinToString(" + ") { it.name }.ifEmpty { null },
            restDay = rest,
            items = items,
            sessions = sessions,
            upcoming = listOf(
                TrainingUpcomingDay(TODAY.plusDays(1), "Tapis", 1, false),
                TrainingUpcomingDay(TODAY.plusDays(2), "Tapis", 1, false),
                TrainingUpcomingDay(TODAY.plusDays(3), "Séance B + Tapis", 7, false),
            ),
        )
    }

    /**
     * A done press is always marked MANUAL, and an undone one has no source.
     */
    private fun press(done: Boolean = false) = TrainingItem(
        id = 2,
        name = "Développé militaire",
        exerciseId = 102,
        targetSets = 3,
        targetReps = 12,
        targetWeightKg = 4.0,
        note = "Ne pas cambrer",
        sessionId = STRENGTH_SESSION,
        done = done,
        doneSource = if (done) TrainingCheckSource.MANUAL else null,
    )

    /**
     * Same rule as press: MANUAL when done, no source otherwise.
     */
    private fun row(done: Boolean = false) = TrainingItem(
        id = 3,
        name = "Rowing un bras",
        exerciseId = 103,
        targetSets = 3,
        targetReps = 12,
        targetWeightKg = 8.0,
        sessionId = STRENGTH_SESSION,
        done = done,
        doneSource = if (done) TrainingCheckSource.MANUAL else null,
    )

    /**
     * The source is null when the item is not done, AUTO when auto is set, and MANUAL otherwise.
     * Evidence exists only when the item is both done and auto, so auto alone changes nothing. The
     * evidence start equals doneAt, 11 hours before NOW (07:30Z), and its 68 minutes exceed the
     * 60-minute target.
     */
    private fun treadmill(done: Boolean = false, auto: Boolean = false, sports: List<String> = listOf("treadmill_walk", "treadmill_run")) = TrainingItem(
        id = 1,
        name = "Tapis de course",
        exerciseId = 101,
        targetDurationMin = 60,
        note = "Zone 2, 4,8 à 5,0 km/h",
        sportTypes = sports,
        sessionId = TREADMILL_SESSION,
        done = done,
        doneAt = if (done) NOW.minus(java.time.Duration.ofHours(11)) else null,
        doneSource = if (!done) null else if (auto) TrainingCheckSource.AUTO else TrainingCheckSource.MANUAL,
        evidence = if (!done || !auto) null else TrainingEvidence(
            workoutId = 4821,
            sportType = "treadmill_run",
            startedAt = NOW.minus(java.time.Duration.ofHours(11)),
            duration = java.time.Duration.ofMinutes(68),
            kcal = null,
            distanceM = 214,
            avgHr = 118,
        ),
    )

    /**
     * Every entry gets the STRENGTH category, the REPS unit and dumbbells, whatever its name.
     * muscleGroup is the first muscle, or null if the list is empty.
     */
    private fun catalogue(
        id: Long,
        name: String,
        picto: String,
        muscles: List<String>,
        steps: List<String>,
        mistake: String,
        youtube: String,
    ) = TrainingExercise(
        id = id,
        name = name,
        category = ExerciseCategory.STRENGTH,
        muscleGroup = muscles.firstOrNull(),
        unit = ExerciseUnit.REPS,
        emptyList(),
        null,
        false,
        effectivePicto = picto,
        muscles = muscles,
        executionSteps = steps,
        commonMistake = mistake,
        youtubeQuery = youtube,
        inCatalog = true,
        compatibleEquipment = listOf(EquipmentKind.DUMBBELLS),
    )

    /**
     * Items and sessions share these ids. day() counts done items per session by matching them, so
     * changing one value breaks that count.
     */
    private const val STRENGTH_SESSION = 10L
    private const val TREADMILL_SESSION = 20L
}

/*
 * Builds fixed planning states for Compose previews. Each public function wraps a PlanningScreen
 * produced by screen(). That screen pins the time zone, clock, program, upcoming occasions and
 * minimal session, so the variants differ only in availability, next occasion, last session and
 * reminders. blocked() reuses nominal() through copy and changes only notificationsAllowed. The
 * helpers next() and occasion() derive the weekday index, session id and programRef from the date
 * and session name, which keeps the sample values consistent with one another.
 */
package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.AvailabilitySource
import fr.sytavio.lifetrack.data.training.LiveSessionMode
import fr.sytavio.lifetrack.data.training.MinimalSession
import fr.sytavio.lifetrack.data.training.PlanningAvailability
import fr.sytavio.lifetrack.data.training.PlanningLastSession
import fr.sytavio.lifetrack.data.training.PlanningNext
import fr.sytavio.lifetrack.data.training.PlanningOccasion
import fr.sytavio.lifetrack.data.training.PlanningProgram
import fr.sytavio.lifetrack.data.training.PlanningScreen
import fr.sytavio.lifetrack.data.training.ReminderKind
import fr.sytavio.lifetrack.data.training.ReminderSettings
import fr.sytavio.lifetrack.data.training.SessionKind
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime

/**
 * Jeux de données représentatifs pour les aperçus Compose.
 */
internal object PlanningPreviewData {

    /**
     * This is the Tuesday three days after the fixed today in screen(). nominal() and
     * remindersOff() use it as their next date, and two upcoming occasions use it too. Its weekday
     * index is 1, because weekdays are numbered from Monday as 0.
     */
    private val TUESDAY: LocalDate = LocalDate.parse("2026-09-08")

    /** Phase nominale : « mardi — Séance A », première séance. */
    fun nominal(): TrainingPlanningUiState = TrainingPlanningUiState(
        false,
        screen(
            availability = PlanningAvailability(
                weekdays = listOf(1, 4),
                labels = listOf("mardi", "vendredi"),
                source = AvailabilitySource.PROGRAMME,
                note = "Les jours de ton programme. Tu peux en choisir d'autres.",
            ),
            next = next(TUESDAY, "Séance A", "C'est la première séance du programme."),
            lastSession = PlanningLastSession(LocalDate.parse("2026-09-04"), 32L, "Séance B"),
            reminders = ReminderSettings(
                enabled = true,
                time = LocalTime.of(18, 30),
                kind = ReminderKind.SESSION_DAY,
                kindLabel = "Le jour même",
                nextAt = Instant.parse("2026-09-08T16:30:00Z"),
                note = "Le jour de la séance, à 18 h 30.",
            ),
        ),
    )

    /** Semaine « une séance réalisée ». */
    fun oneSessionWeek(): TrainingPlanningUiState = TrainingPlanningUiState(
        false,
        screen(
            availability = PlanningAvailability(
                weekdays = listOf(0, 2, 4),
                labels = listOf("lundi", "mercredi", "vendredi"),
                source = AvailabilitySource.MANUAL,
                note = "Les jours que tu as choisis.",
            ),
            next = next(
                LocalDate.parse("2026-09-07"), "Séance B", "La dernière fois, c'était la séance A.",
                notBefore = Instant.parse("2026-09-07T17:30:00Z"),
            ),
            lastSession = PlanningLastSession(LocalDate.parse("2026-08-30"), 31L, "Séance A"),
            reminders = ReminderSettings(
                enabled = true,
                time = LocalTime.of(18, 30),
                kind = ReminderKind.SESSION_DAY,
                kindLabel = "Le jour même",
                nextAt = Instant.parse("2026-09-07T16:30:00Z"),
                note = "Le jour de la séance, à 18 h 30.",
            ),
        ),
    )

    /** Rappels désactivés, aucun jour choisi. */
    fun remindersOff(): TrainingPlanningUiState = TrainingPlanningUiState(
        false,
        screen(
            availability = PlanningAvailability(
                source = AvailabilitySource.NONE,
                note = "Tu n'as choisi aucun jour\u00a0: tous les jours conviennent.",
            ),
            next = next(TUESDAY, "Séance A", "C'est la première séance du programme."),
            lastSession = null,
            reminders = ReminderSettings(
                note = "Tu n'as pas demandé de rappel.",
            ),
        ),
    )

    /** Variante de l'état nominal avec les notifications bloquées. */
    fun blocked(): TrainingPlanningUiState = nominal().copy(notificationsAllowed = false)

    /**
     * Every sample sees the same moment: Saturday 2026-09-05 at 10:00 UTC. Europe/Paris is on
     * summer time (UTC+2) in September, so reminder instants such as 16:30Z match the 18:30
     * reminder time. The upcoming list runs from Sunday to Friday with Monday as weekday 0.
     * TUESDAY appears twice to show a strength session and a cardio session on the same day, and
     * only the cardio entries pass true for cardioEstimate.
     */
    private fun screen(
        availability: PlanningAvailability,
        next: PlanningNext,
        lastSession: PlanningLastSession?,
        reminders: ReminderSettings,
    ): PlanningScreen = PlanningScreen(
        tz = "Europe/Paris",
        now = Instant.parse("2026-09-05T10:00:00Z"),
        today = LocalDate.parse("2026-09-05"),
        availability = availability,
        program = PlanningProgram(
            planId = 12L,
            name = "Haltères 2×/semaine + tapis quotidien",
            programRef = "exemple-halteres-2x-tapis",
            sessionsPerWeek = 2,
            sessionMinutes = 35,
        ),
        next = next,
        upcoming = listOf(
            occasion(LocalDate.parse("2026-09-06"), 6, "dimanche", 33L, "Tapis", SessionKind.CARDIO, true),
            occasion(LocalDate.parse("2026-09-07"), 0, "lundi", 33L, "Tapis", SessionKind.CARDIO, true),
            occasion(TUESDAY, 1, "mardi", 31L, "Séance A", SessionKind.STRENGTH),
            occasion(TUESDAY, 1, "mardi", 33L, "Tapis", SessionKind.CARDIO, true),
            occasion(LocalDate.parse("2026-09-11"), 4, "vendredi", 32L, "Séance B", SessionKind.STRENGTH),
        ),
        lastSession = lastSession,
        minimal = MinimalSession(
            available = true,
            rule = "1 série de chaque exercice, 10 minutes. Ne compte pas comme une séance manquée.",
            source = "programme",
            mode = LiveSessionMode.MINIMAL,
            modeLabel = "Séance minimale",
        ),
        reminders = reminders,
    )

    /**
     * The weekday index and label come from the date, so the two cannot drift apart: 2026-09-07
     * gives 0 and "lundi". The session id is 32 for a name ending in B, else 31, and cardioKind
     * stays null.
     */
    private fun next(
        date: LocalDate,
        name: String,
        reason: String,
        notBefore: Instant? = null,
    ): PlanningNext = PlanningNext(
        occasion = occasion(date, date.dayOfWeek.value - 1, weekdayOf(date), if (name.endsWith("B")) 32L else 31L, name),
        reason = reason,
        notBefore = notBefore,
    )

    /**
     * Unlike next(), this function takes the weekday and label separately, so the caller must keep
     * them in line with the date by hand. cardioKind is stored as kind and cardioEstimate as
     * fromDeclaredDay, so strength entries built with the defaults get a null kind and false.
     */
    private fun occasion(
        date: LocalDate,
        weekday: Int,
        label: String,
        sessionId: Long,
        name: String,
        cardioKind: SessionKind? = null,
        cardioEstimate: Boolean = false,
    ): PlanningOccasion = PlanningOccasion(
        date = date,
        weekday = weekday,
        weekdayLabel = label,
        sessionId = sessionId,
        sessionName = name,
        programRef = when {
            // This matches on the end of the name: "Séance A" gives "A", "Séance B" gives "B", and
            // any other name, such as "Tapis", falls through to "T".
            name.endsWith("A") -> "A"
            name.endsWith("B") -> "B"
            else -> "T"
        },
        kind = cardioKind,
        fromDeclaredDay = cardioEstimate,
    )

    /**
     * The list starts on Monday so that DayOfWeek.value minus one indexes it directly.
     */
    private val WEEKDAYS = listOf(
        "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche",
    )

    /**
     * DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so the index is always 0..6. For
     * example, 2026-09-11 is a Friday with value 5, giving index 4 and "vendredi".
     */
    private fun weekdayOf(date: LocalDate): String = WEEKDAYS[date.dayOfWeek.value - 1]
}

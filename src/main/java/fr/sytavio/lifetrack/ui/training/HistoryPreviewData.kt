/*
 * Builds a fixed thirty-day training history for previews, ending on a hard-coded date so the
 * result never depends on the clock. filled() sorts each day index into one of four sets and turns
 * it into an ActivityDay with a status and item counts. It then sums those days into the period
 * totals. empty() keeps the same window but uses a default activity.
 */
package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.ActivityDay
import fr.sytavio.lifetrack.data.training.ActivityStatus
import fr.sytavio.lifetrack.data.training.TrainingActivity
import java.time.LocalDate

/** Historique d'aperçu sur trente jours. */
object HistoryPreviewData {

    /** Fin fixe de la période d'aperçu. */
    private val TO = LocalDate.parse("2026-09-05")
    /**
     * Subtracting 29, not 30, makes FROM..TO span exactly 30 dates inclusive, so index 0 is FROM
     * and index 29 is TO.
     */
    private val FROM = TO.minusDays(29)

    /**
     * Quatre semaines d'entraînement : séances entières, raccourcies, hors plan
     * et jours planifiés sans séance, avec leurs totaux.
     */
    fun filled(): TrainingHistoryUiState {
        // Jours 0-indexés depuis FROM.
        val full = setOf(1L, 11L, 18L, 25L) // séance entière, planifié = réel
        val partial = setOf(4L, 21L) // séance raccourcie
        val light = setOf(13L) // une activité sans plan
        // Any index in none of the four sets, such as 0 or 2, becomes a REST day with zero items.
        val planOnly = setOf(8L, 15L, 22L, 29L, 6L, 20L, 27L, 3L, 10L, 17L) // planifié, pas fait
        val days = (0L until 30L).map { i ->
            val date = FROM.plusDays(i)
            val planned = i in full || i in partial || i in planOnly
            val done = i in full || i in partial || i in light
            ActivityDay(
                date = date,
                planned = planned,
                done = done,
                status = when {
                    // This branch must come before plain done; otherwise day 13, done but not
                    // planned, would fall into DONE.
                    done && !planned -> ActivityStatus.DONE_UNPLANNED
                    done -> ActivityStatus.DONE
                    planned -> ActivityStatus.PLANNED
                    else -> ActivityStatus.REST
                },
                plannedItems = if (planned) 5 else 0,
                doneItems = when (i) {
                    in full -> 5
                    in partial -> 4
                    in light -> 1
                    else -> 0
                },
                donePlannedItems = when (i) {
                    in full -> 5
                    in partial -> 4
                    else -> 0
                },
            )
        }
        // The totals are counted from days, so editing the sets keeps them in step. The current
        // sets give 16 planned days, 7 done days and 1 done outside the plan, with item sums of 80
        // planned, 29 done and 28 done as planned.
        return TrainingHistoryUiState(
            loading = false,
            from = FROM,
            to = TO,
            activity = TrainingActivity(
                "Ce que tu as coch\u00e9 sur la p\u00e9riode, jour par jour, et ce que le programme posait \u00e0 c\u00f4t\u00e9.",
                "training_completions",
                days.count { it.planned },
                days.count { it.done },
                days.count { it.done && !it.planned },
                days.count { it.done },
                days.sumOf { it.plannedItems },
                days.sumOf { it.doneItems },
                days.sumOf { it.donePlannedItems },
                days,
            ),
        )
    }

    /**
     * Same window as filled(), so the two previews differ only in their activity content.
     */
    fun empty(): TrainingHistoryUiState = TrainingHistoryUiState(
        loading = false,
        from = FROM,
        to = TO,
        activity = TrainingActivity(),
    )
}

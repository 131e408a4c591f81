package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.R
import java.time.LocalTime

/** Horaire proposé au premier rappel activé. */
val DEFAULT_REMINDER_TIME: LocalTime = LocalTime.of(18, 30)

/** Libellé court d'un chip de jour (ressources localisées). */
fun weekdayChipLabel(weekday: Int): Int =
    when (weekday) {
        // Any value outside 0..5 gets the day-6 label, including negatives and 7 or more.
        0 -> R.string.training_planning_weekday_short_0
        1 -> R.string.training_planning_weekday_short_1
        2 -> R.string.training_planning_weekday_short_2
        3 -> R.string.training_planning_weekday_short_3
        4 -> R.string.training_planning_weekday_short_4
        5 -> R.string.training_planning_weekday_short_5
        else -> R.string.training_planning_weekday_short_6
    }

/** Bascule d'un jour dans l'ensemble brouillon, sans hypothèse d'ordre ni de longueur. */
fun toggledWeekday(current: Set<Int>, weekday: Int): Set<Int> =
    if (weekday in current) current - weekday else current + weekday

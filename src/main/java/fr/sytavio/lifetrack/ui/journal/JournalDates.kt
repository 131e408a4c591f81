package fr.sytavio.lifetrack.ui.journal

import fr.sytavio.lifetrack.sync.food.Meal
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Calendar maths for the journal's one-day window.
 *
 * Stepping back/forward is calendar math on a [LocalDate], never `±24h`, which is wrong across DST.
 */
object JournalDates {

    /** "jeudi 21 mai", with the year added only when it isn't the current one. */
    private val SAME_YEAR: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.FRANCE)
    private val OTHER_YEAR: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.FRANCE)
    private val SHORT: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMMM", Locale.FRANCE)

    /** The day as a label: today, yesterday, otherwise the [format]ted date. */
    fun label(date: LocalDate, today: LocalDate): DayLabel = when {
        date == today -> DayLabel.Today
        // A date after [today] matches neither case, so it gets an absolute label.
        date == today.minusDays(1) -> DayLabel.Yesterday
        else -> DayLabel.Absolute(format(date, today))
    }

    /** The long French date with its first letter capitalised; the year only when it differs from [today]'s. */
    fun format(date: LocalDate, today: LocalDate = LocalDate.now()): String {
        val pattern = if (date.year == today.year) SAME_YEAR else OTHER_YEAR
        // French day names are lower case, so the first letter is raised: "jeudi 21 mai" becomes
        // "Jeudi 21 mai".
        return pattern.format(date).replaceFirstChar(Char::uppercaseChar)
    }

    /** "21 mai", with no year. */
    fun formatShort(date: LocalDate): String = SHORT.format(date)

    /** The day before [date]. Plain calendar arithmetic — `-24h` would mis-step across a DST change. */
    fun previous(date: LocalDate): LocalDate = date.minusDays(1)

    /** The day after [date], never past [today]. */
    fun next(date: LocalDate, today: LocalDate): LocalDate =
        if (date.isBefore(today)) date.plusDays(1) else today

    /**
     * The instant a meal logged into [date] is stamped with. For today it is "right now"; for any other
     * day the meal gets a canonical hour for its slot.
     */
    fun eatenAtFor(date: LocalDate, meal: Meal, now: Instant, zone: ZoneId): Instant {
        // Today is judged in [zone], so one instant can be today in one zone and yesterday in
        // another. A meal logged for today keeps its exact time.
        if (date == now.atZone(zone).toLocalDate()) return now
        // A slot hour that falls in a DST gap moves forward by the gap's length. One in an overlap
        // takes the earlier offset.
        return date.atTime(canonicalHour(meal)).atZone(zone).toInstant()
    }

    private fun canonicalHour(meal: Meal): LocalTime = when (meal) {
        Meal.BREAKFAST -> LocalTime.of(8, 30)
        Meal.LUNCH -> LocalTime.of(12, 30)
        Meal.DINNER -> LocalTime.of(20, 0)
        Meal.SNACK -> LocalTime.of(16, 30)
    }
}

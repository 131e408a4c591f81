package fr.sytavio.lifetrack.ui.journal

/** The label shown for a journal day: today, yesterday, or an absolute date text. */
sealed interface DayLabel {
    data object Today : DayLabel
    data object Yesterday : DayLabel
    /**
     * Holds text already formatted; Today and Yesterday carry none.
     */
    data class Absolute(val text: String) : DayLabel
}

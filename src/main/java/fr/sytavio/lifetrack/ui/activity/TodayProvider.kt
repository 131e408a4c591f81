package fr.sytavio.lifetrack.ui.activity

import java.time.LocalDate

// Supplies today's date to the Activity screen.
internal object TodayProvider : () -> LocalDate {
    /**
     * Uses the system default time zone, read fresh on every call.
     */
    override fun invoke(): LocalDate = LocalDate.now()
}

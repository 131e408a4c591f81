package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.model.WireFormats
import java.time.LocalDate

// Supplies today's date to the Activity screen.
internal object TodayProvider : () -> LocalDate {
    /**
     * Read fresh on every call, in the zone the workouts are shown in
     * ([WireFormats.DEFAULT_ZONE]), so "today" and the workout days agree.
     */
    override fun invoke(): LocalDate = LocalDate.now(WireFormats.DEFAULT_ZONE)
}

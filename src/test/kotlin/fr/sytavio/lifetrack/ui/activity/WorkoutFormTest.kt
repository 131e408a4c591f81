/*
 * Checks that turning a saved workout into an edit form and back into a draft, with nothing
 * changed in between, keeps its kcal and distance exactly. The form holds kcal as text in the
 * given zone, so the round trip passes through both formatting and parsing.
 */
package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.data.activity.Workout
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Test

class WorkoutFormTest {
    private val zone = ZoneId.of("Europe/Paris")

    @Test
    fun `editing a workout keeps its kcal and distance as saved`() {
        val start = Instant.parse("2026-08-16T06:00:00Z")
        val workout = Workout(
            id = 4, startedAt = start, endedAt = start.plus(Duration.ofMinutes(40)),
            duration = Duration.ofMinutes(40), sportType = "running", sportLabel = null,
            kcal = 312.7, distanceM = 1005, steps = null, avgHr = null, maxHr = null,
            avgSpeedKmh = null, elevationM = null, note = null, source = "manual",
        )
        // The form's kcal text keeps the single decimal, written with a dot.
        val form = WorkoutForm.of(workout, zone)
        assertEquals("312.7", form.kcal)
        val draft = form.toDraft(zone)!!
        // An unchanged form writes back the same figures, not truncated ones.
        assertEquals(312.7, draft.kcal!!, 0.0)
        assertEquals(1005, draft.distanceM)
    }
}

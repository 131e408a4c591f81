package fr.sytavio.lifetrack.ui.setup

import fr.sytavio.lifetrack.data.goal.GoalMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GoalFormStateTest {
    @Test
    fun `the goal step logs the typed weight only when none is stored yet`() {
        val form = GoalFormState(mode = GoalMode.MAINTAIN, currentWeight = "82,5", recordWeighIn = true)
        assertEquals(82.5, form.weighInKg()!!, 0.0)
        // A weight already on record is not weighed in a second time.
        assertNull(form.copy(hasStoredWeight = true).weighInKg())
    }
}

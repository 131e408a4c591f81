/*
 * Renders WeighInSheet on its own and replaces the time with the unfinished "10:3". The field must
 * keep showing exactly that text while onTimeChange already receives 10:03.
 */
package fr.sytavio.lifetrack.ui.weight

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeighInTimeFieldTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun `a half-typed time stays as typed while its value reaches the form`() {
        // Captures the last time passed to onTimeChange.
        var time: LocalTime? = null
        compose.setContent {
            WeighInSheet(
                form = WeighInForm.blank(LocalDate.of(2026, 8, 19), LocalTime.of(7, 40)),
                error = null,
                saving = false,
                actions = WeightActions(onTimeChange = { time = it }),
            )
        }
        // The field is found by the blank form's 07:40 before its text is replaced.
        compose.onNodeWithText("07:40").performTextReplacement("10:3")
        compose.onNodeWithText("10:3").assertExists()
        // "10:3" is read as 10 hours and 3 minutes.
        assert(time == LocalTime.of(10, 3))
    }
}

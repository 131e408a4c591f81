/*
 * Opens a DateField's picker by clicking the field's French-formatted date, picks another day of
 * the same month and confirms. It then checks that onDateChange received that day. The field's
 * text is French while the picker's day cell is matched by English text, so both appear in the
 * test.
 */
package fr.sytavio.lifetrack.ui.common

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateFieldTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun pickingADayInThePickerSendsIt() {
        var picked: LocalDate? = null
        compose.setContent {
            DateField(label = "Date", date = LocalDate.of(2024, 3, 5), onDateChange = { picked = it })
        }

        compose.onNodeWithText("5 mars 2024").performClick()
        // The day is matched as part of a longer text and must be clickable, which keeps it apart
        // from other nodes that mention the same day.
        compose.onNode(hasText("March 10", substring = true) and hasClickAction()).performClick()
        compose.onNodeWithText("Valider").performClick()

        assertEquals(LocalDate.of(2024, 3, 10), picked)
    }
}

/*
 * Shows a ConfirmDialog with fixed texts and counts how often each callback fires. Each test
 * clicks one button by its label and checks, as a (confirmed, dismissed) pair, that this callback
 * ran once and the other never ran. The counters are fields of the test instance, which JUnit
 * creates anew for each test, so they start at zero.
 */
package fr.sytavio.lifetrack.ui.common

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfirmDialogTest {
    @get:Rule
    val compose = createComposeRule()

    private var confirmed = 0
    private var dismissed = 0

    private fun show() = compose.setContent {
        ConfirmDialog(
            title = "Supprimer ?",
            body = "Cette pesée sera supprimée.",
            confirmLabel = "Supprimer",
            dismissLabel = "Annuler",
            onConfirm = { confirmed++ },
            onDismiss = { dismissed++ },
        )
    }

    @Test
    fun confirmButtonConfirms() {
        show()
        compose.onNodeWithText("Supprimer").performClick()
        assertEquals(1 to 0, confirmed to dismissed)
    }

    @Test
    fun dismissButtonDismisses() {
        show()
        compose.onNodeWithText("Annuler").performClick()
        assertEquals(0 to 1, confirmed to dismissed)
    }
}

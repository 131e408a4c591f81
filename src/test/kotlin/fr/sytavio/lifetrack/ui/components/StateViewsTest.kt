/*
 * Renders ErrorState with a message and a retry callback, checks that the message is shown, and
 * expects one click on the retry label to call back exactly once.
 */
package fr.sytavio.lifetrack.ui.components

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StateViewsTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun errorStateRetryCallsBack() {
        var retries = 0
        compose.setContent { ErrorState(message = "Serveur injoignable", onRetry = { retries++ }) }

        compose.onNodeWithText("Serveur injoignable").assertExists()
        compose.onNodeWithText("Réessayer").performClick()

        assertEquals(1, retries)
    }
}

/*
 * Renders the activity screen from a hand-built state, with no ViewModel or server behind it. It
 * checks that a failed load shows the error title, the last workout notice and a retry button
 * wired to the actions' onRetry callback. The state and the callback are the screen's only inputs,
 * so the test exercises the screen purely as a function of them.
 */
package fr.sytavio.lifetrack.ui.activity

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import fr.sytavio.lifetrack.R
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityScreenTest {
    @get:Rule val compose = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun aFailedLoadIsShownWithARetryAndTheLastWorkoutNotice() {
        var retried = false
        val state = ActivityUiState(loading = false, error = "Serveur injoignable", workoutNotice = R.string.activity_workout_saved)
        compose.setContent { ActivityScreen(state, ActivityActions(onRetry = { retried = true })) }

        compose.onNodeWithText(context.getString(R.string.activity_error_title)).assertExists()
        compose.onNodeWithText(context.getString(R.string.activity_workout_saved)).assertExists()
        // The button is scrolled to before the click so the click lands even when the error and
        // the notice push it below the visible area.
        compose.onNodeWithText(context.getString(R.string.state_retry)).performScrollTo().performClick()
        assertTrue(retried)
    }
}

/*
 * Runs the whole app through LifeTrackAppRule. After login and a seeded plan, the live tab starts
 * a session, posts two sets, finishes the session and closes its report. The test checks that
 * closing the report leads back to the startable sessions and that no posting control is left.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.LifeTrackAppRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrainingLiveSessionTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val app = LifeTrackAppRule(compose)

    @Test
    fun closingTheReportOfAFinishedSessionShowsTheStartableSessions() {
        app.logInToJournal()
        seedPlan(app.context)
        compose.onNodeWithText(app.string(R.string.nav_activity)).performClick()
        app.waitForText(R.string.training_live_start)
        app.click(R.string.training_live_start)
        // The first start tap leads to the startable sessions; a second start button is then
        // waited for and tapped.
        app.waitForText(R.string.training_live_startable_title)
        compose.waitForIdle()
        app.waitForText(R.string.training_live_start)
        app.click(R.string.training_live_start)
        for (n in 1..2) {
            app.waitForText(R.string.training_live_post)
            app.click(R.string.training_live_post)
            // Each post adds one set row, so after the n-th post, n correction labels are
            // expected.
            app.waitForText(R.string.training_live_set_correct, count = n)
        }
        app.click(R.string.training_live_finish)
        // The finish is confirmed with clickNth at index 1, as more than one node carries the
        // confirm text.
        app.clickNth(R.string.training_live_finish_confirm, 1)
        app.waitForText(R.string.training_live_report_title)
        app.click(R.string.training_live_report_close)
        app.waitForText(R.string.training_live_start)
        // Once the start button is back, no post button may remain from the finished session.
        compose.onNodeWithText(app.string(R.string.training_live_post)).assertDoesNotExist()
    }
}

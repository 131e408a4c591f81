/*
 * Hosts the training routes inside LifeTrackApp through TrainingTestHost.show and opens the
 * activity tab. It taps the today card's exercise row to tick and untick it, checking each change
 * both on the row's toggle state and in the repository. Then the session title opens the day.
 * Every wait has a 30-second limit.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The today card, hosted by LifeTrackApp as MainActivity does. */
@RunWith(RobolectricTestRunner::class)
class TrainingRoutesTest {
    @get:Rule
    val compose = createComposeRule()

    private val host = TrainingTestHost()

    @After
    fun tearDown() = host.stop()

    private fun text(id: Int) = host.context.getString(id)

    /**
     * fetchSemanticsNodes is called with no assertion, so the wait simply polls until at least one
     * node carries the text.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Matches the Squat row only when it is in the given toggle state and enabled, so a row still
     * disabled during its write does not count.
     */
    private fun waitForRow(state: SemanticsMatcher) = compose.waitUntil(30_000) {
        compose.onAllNodes(hasText("Squat") and state and isEnabled()).fetchSemanticsNodes().isNotEmpty()
    }

    // The first load and the resume load run side by side; a tap before both land may be undone
    // by the later one.
    private fun waitForLoads() = compose.waitUntil(30_000) {
        // The view model is taken from the current back stack entry, the same instance the route
        // on screen uses.
        val viewModel = ViewModelProvider(host.navigator.navController.currentBackStackEntry!!)[TrainingViewModel::class.java]
        // The loads are over once no child job of viewModelScope is still active.
        viewModel.viewModelScope.coroutineContext[kotlinx.coroutines.Job]!!.children.none { it.isActive }
    }

    /**
     * Reads today's single item through the repository, outside the UI, to confirm each tick was
     * stored.
     */
    private fun todayDone() = runBlocking {
        host.value(DataModule.trainingRepository(host.context).day(LocalDate.now())).items.single().done
    }

    @Test
    fun theTodayCardTicksUnticksAndOpensTheDay() {
        host.seedPlan()
        host.show(compose) { openTab(fr.sytavio.lifetrack.ui.navigation.ActivityRoute) }
        waitForText("Squat")
        waitForLoads()

        // OnClick is run as a semantics action on the row's text node, not as a touch.
        compose.onNodeWithText("Squat").performSemanticsAction(SemanticsActions.OnClick)
        waitForRow(isOn())
        assertTrue(todayDone())
        compose.onNodeWithText("Squat").performSemanticsAction(SemanticsActions.OnClick)
        waitForRow(isOff())
        assertFalse(todayDone())

        // The seeded session title opens the day; the replay label shows the day screen has
        // arrived.
        compose.onNodeWithText("Séance A").performSemanticsAction(SemanticsActions.OnClick)
        waitForText(text(R.string.training_replay))
    }
}

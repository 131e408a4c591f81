/*
 * Drives the real MainActivity through LifeTrackAppRule against the stub server. The tests cover
 * first-run setup and login, bottom-tab and scan navigation, intent actions at launch and through
 * onNewIntent, and the state kept when the activity is recreated. Each test waits for
 * string-resource text, because the app reaches the stub on real threads.
 */
package fr.sytavio.lifetrack.ui

import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.training.seedPlan
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    /**
     * The compose rule is declared before the app rule, which is built from it and uses it for
     * every lookup and wait.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val app = LifeTrackAppRule(compose)

    @Test
    fun startShowsSetupThenTheJournalAfterLogin() {
        // A fresh install has no account, so launching shows setup first.
        app.launch()
        app.waitForText(R.string.setup_title)
        app.logIn()
        app.waitForText(R.string.setup_profile_intro)
        // Setup is left after login, and the journal should appear without the rest of setup.
        app.click(R.string.setup_later)
        // Two nodes carry the journal text: the tab label and the screen title.
        app.waitForText(R.string.screen_journal_title, count = 2)
        // Once the journal shows, the setup screen must be gone.
        compose.onNodeWithText(app.string(R.string.setup_title)).assertDoesNotExist()
    }

    @Test
    fun bottomTabsAndTheScanButtonOpenTheirScreens() {
        app.logInToJournal()
        // Foods and Activity share their tab label with their title, so the title makes a second node.
        compose.onNodeWithText(app.string(R.string.nav_foods)).performClick()
        app.waitForText(R.string.screen_foods_title, count = 2)
        compose.onNodeWithText(app.string(R.string.nav_activity)).performClick()
        app.waitForText(R.string.screen_activity_title, count = 2)
        compose.onNodeWithText(app.string(R.string.nav_stats)).performClick()
        // Only one node is awaited here, unlike the other tabs.
        app.waitForText(R.string.screen_stats_title)
        compose.onNodeWithText(app.string(R.string.nav_journal)).performClick()
        app.waitForText(R.string.screen_journal_title, count = 2)
        // The scan button is found by its content description, since the test looks it up by
        // description and not by text.
        compose.onNodeWithContentDescription(app.string(R.string.nav_scan)).performClick()
        app.waitForText(R.string.food_camera_title)
    }

    @Test
    fun intentActionsOpenTheirScreensAtStartAndLater() {
        app.logInToJournal()
        // Launching with ACTION_SCAN_FOOD opens the camera screen straight away.
        app.launch(MainActivity.ACTION_SCAN_FOOD)
        app.waitForText(R.string.food_camera_title)
        // Closes the scenario so that the activity built next is the only one running.
        app.closeActivities()

        // A running activity gets the other two through onNewIntent.
        val intent = { action: String -> Intent(app.context, MainActivity::class.java).setAction(action) }
        // Built directly with Robolectric so that newIntent can hand the running activity further
        // intents.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent(Intent.ACTION_MAIN)).setup()
        controller.newIntent(intent(MainActivity.ACTION_SHOW_TRAINING_LIVE))
        app.waitForText(R.string.training_live_title)
        // The launch check found no server before login: its notice is dismissed, then the update
        // notification brings it back.
        app.waitForText(R.string.update_banner_dismiss)
        app.click(R.string.update_banner_dismiss)
        compose.onNodeWithText(app.string(R.string.update_banner_dismiss)).assertDoesNotExist()
        controller.newIntent(intent(MainActivity.ACTION_SHOW_UPDATE))
        app.waitForText(R.string.update_banner_dismiss)
        // This controller is not one of the rule's scenarios, so the test takes it down itself.
        controller.pause().stop().destroy()
    }

    @Test
    fun aRecreatedActivityDoesNotReopenTheScannerItWasLaunchedFor() {
        app.logInToJournal()
        val scenario = app.launch(MainActivity.ACTION_SCAN_FOOD)
        app.waitForText(R.string.food_camera_title)
        // Back from the scanner returns to the journal.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.waitForText(R.string.screen_journal_title, count = 2)
        // A rotation keeps the launching intent: its action was already handled.
        scenario.recreate()
        compose.waitForIdle()
        // After recreation the camera screen must not come back, even though the activity still
        // holds ACTION_SCAN_FOOD.
        compose.onNodeWithText(app.string(R.string.food_camera_title)).assertDoesNotExist()
    }

    @Test
    fun theRemindersSwitchStillAsksForNotificationsAfterARotation() {
        app.logInToJournal()
        // Writes a training plan before launch, so the Activity tab lists the session "Séance A".
        seedPlan(app.context)
        val scenario = app.launch()
        compose.onNodeWithText(app.string(R.string.nav_activity)).performClick()
        app.waitFor(hasText("Séance A"))
        compose.onNodeWithText("Séance A").performClick()
        app.waitForText(R.string.training_planning_open)
        app.click(R.string.training_planning_open)
        app.waitForText(R.string.training_planning_reminders_switch)
        // Recreates the activity while the reminders switch is on screen.
        scenario.recreate()
        app.waitForText(R.string.training_planning_reminders_switch)
        // After recreation, flipping the switch must still lead on to the time dialog.
        app.toggle(R.string.training_planning_reminders_title)
        app.waitForText(R.string.training_planning_time_dialog_title)
    }
}

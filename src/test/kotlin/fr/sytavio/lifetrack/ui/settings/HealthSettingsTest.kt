package fr.sytavio.lifetrack.ui.settings

import android.app.Application
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.LifeTrackAppRule
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HealthSettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val app = LifeTrackAppRule(compose)

    @Test
    fun healthConnectPermissionConsentAndReliabilityCards() {
        app.logInToJournal()
        app.openSettings()
        // This host has no Health Connect: the card says so and every consent switch waits.
        compose.onNodeWithText(app.string(R.string.permissions_title)).assertExists()
        compose.onNodeWithText("Health Connect non pris en charge").assertExists()
        compose.onNodeWithText(app.string(R.string.data_types_title)).assertExists()
        // The battery optimisation row opens the system's settings page.
        app.clickNth(R.string.reliability_open_settings, 1)
        assertNotNull(shadowOf(app.context as Application).nextStartedActivity)
    }

    @Test
    fun calorieRangeRepairAndProfileAreSaved() {
        app.logInToJournal()
        app.openSettings()
        app.toggle(R.string.settings_gauge_follows_activity)
        app.click(R.string.settings_repair_check)
        app.waitForText(R.string.settings_repair_clean)
        app.click(R.string.settings_profile_edit)
        app.field(R.string.setup_profile_height).performTextInput("172")
        app.click(R.string.setup_profile_sex_female)
        app.field(R.string.setup_profile_birthdate).performTextInput("14/03/1990")
        // The profile card's save comes after the server's and the targets'.
        app.clickNth(R.string.physio_save, 2)
        app.waitFor(hasText("172 cm", substring = true))
        app.launch()
        app.waitForText(R.string.screen_journal_title, count = 2)
        app.openSettings()
        app.waitFor(hasText("172 cm", substring = true))
    }

    @Test
    fun syncSettingsAndTheEventLogOpen() {
        app.logInToJournal()
        app.openSettings()
        app.click(R.string.screen_sync_settings_title)
        app.waitForText(R.string.status_title)
        // Without Health Connect nothing can be read, so a sync cannot start here.
        compose.onNodeWithText(app.string(R.string.status_sync_now)).assertIsNotEnabled()
        app.click(R.string.maintenance_open_log)
        app.waitForText(R.string.log_title)
    }
}

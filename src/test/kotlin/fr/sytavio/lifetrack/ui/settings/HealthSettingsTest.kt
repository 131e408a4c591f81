package fr.sytavio.lifetrack.ui.settings

import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.LifeTrackAppRule
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.health.connect.client.testing.FakePermissionController
import androidx.health.connect.client.units.Mass
import androidx.work.WorkManager
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.HealthPermissions
import fr.sytavio.lifetrack.sync.SyncModule
import fr.sytavio.lifetrack.sync.health.healthConnectClientOverride
import fr.sytavio.lifetrack.sync.work.SyncScheduler
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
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
    fun goalCheatDayAndPregnancyAreSaved() {
        app.logInToJournal()
        app.openSettings()
        app.click(R.string.settings_goal_edit)
        app.click(R.string.setup_goal_mode_maintain)
        app.field(R.string.setup_goal_current_weight).performTextInput("70")
        // The goal's save comes after the server's and the targets'; the cheat day's after it.
        app.clickNth(R.string.physio_save, 2)
        app.waitFor(hasText(app.string(R.string.settings_goal_summary, "70", "70")))
        app.click(R.string.setup_cheat_mode_free)
        app.waitFor(hasText(app.string(R.string.setup_cheat_mode_free), substring = true) and isSelected())
        app.clickNth(R.string.physio_save, 2)
        // The button waits while the cheat day is being saved.
        compose.waitForIdle()
        compose.waitUntil(LifeTrackAppRule.TIMEOUT) {
            SemanticsProperties.Disabled !in compose.onAllNodes(hasText(app.string(R.string.physio_save)))[2].fetchSemanticsNode().config
        }
        // Ten weeks after the last period; the pregnancy form's save comes after the cheat day's.
        val weeks = hasText(app.string(R.string.physio_weeks, 10))
        app.click(R.string.physio_state_pregnancy)
        app.field(R.string.physio_last_period)
            .performTextInput(LocalDate.now().minusWeeks(10).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
        app.clickNth(R.string.physio_save, 3)
        app.waitFor(weeks)
        app.launch()
        app.waitForText(R.string.screen_journal_title, count = 2)
        app.openSettings()
        app.waitFor(hasText(app.string(R.string.settings_goal_summary, "70", "70")))
        compose.onNodeWithText(app.string(R.string.setup_cheat_mode_free)).assertIsSelected()
        app.waitFor(weeks)
    }

    @Test
    fun consentSyncFullImportClearQueueSchedulingAndTheEventLog() {
        // Only the weight is granted: the fake client cannot answer the activity aggregates.
        val permissions = FakePermissionController(grantAll = false).apply { grantPermission(HealthPermissions.READ_WEIGHT) }
        val client = FakeHealthConnectClient(permissionController = permissions)
        healthConnectClientOverride = client
        runBlocking { client.insertRecords(listOf(weight(71.5))) }
        app.logInToJournal()
        app.openSettings()
        app.waitForText(R.string.permissions_partial_body)
        val off = hasText(app.string(R.string.data_types_state_off))
        val offBefore = compose.onAllNodes(off).fetchSemanticsNodes().size
        // Switching a type off withdraws its consent at once; no permission is asked for that.
        app.toggle(R.string.data_type_steps)
        app.waitFor(off, count = offBefore + 1)
        assertFalse(HealthDataType.STEPS in SyncModule.healthDataPreferences(app.context).enabled())
        // Health data goes to the server with a device key of its own.
        app.createDeviceKey()
        app.fillServerForm(app.server.url)
        app.clickNth(R.string.server_save, 0)
        app.waitUntilGone(R.string.server_saved)

        app.click(R.string.screen_sync_settings_title)
        app.waitForText(R.string.status_title)
        app.click(R.string.status_sync_now)
        app.waitFor(hasText(app.string(R.string.status_last_success_counts, 1, 1, 0, 0)))
        // The full history runs as background work, waiting here for a network.
        app.waitFor(hasText(app.string(R.string.status_full_resync)) and isEnabled())
        app.click(R.string.status_full_resync)
        compose.waitUntil(LifeTrackAppRule.TIMEOUT) {
            compose.waitForIdle()
            WorkManager.getInstance(app.context).getWorkInfosByTag(SyncScheduler.FULL_HISTORY_WORK_NAME).get().isNotEmpty()
        }
        // With the server gone, a new weigh-in stays queued until the queue is cleared.
        app.server.stop()
        runBlocking { client.insertRecords(listOf(weight(71.0))) }
        app.waitFor(hasText(app.string(R.string.status_sync_now)) and isEnabled())
        app.click(R.string.status_sync_now)
        app.waitForText(R.string.sync_failure_network)
        compose.onNodeWithText(app.string(R.string.maintenance_clear_queue)).assertIsEnabled()
        app.click(R.string.maintenance_clear_queue)
        app.click(R.string.maintenance_clear_confirm_action)
        app.waitForText(R.string.status_pending_none)
        // Background sync is switched off from the status card.
        app.toggle(R.string.status_automatic)
        app.waitForText(R.string.status_automatic_off)
        app.click(R.string.maintenance_open_log)
        app.waitForText(R.string.log_title)
    }

    @After fun releaseHealthConnect() { healthConnectClientOverride = null }

    private fun weight(kg: Double) =
        WeightRecord(Instant.now().minusSeconds(600), ZoneOffset.UTC, Mass.kilograms(kg), Metadata.manualEntry())
}

/*
 * Runs settings screens end to end through LifeTrackAppRule, which logs in, relaunches the app and
 * holds the stub server. Each test walks the UI by string resources: the theme surviving a
 * restart, a device key and server being tested, saved and forgotten, a malformed address being
 * refused, a switch to a second server that signs out, and a device key being revoked. Server
 * tests create a device key before they fill the server form.
 */
package fr.sytavio.lifetrack.ui.settings

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.ui.LifeTrackAppRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Takes the compose rule, so its helpers drive the same screen the test asserts on.
     */
    @get:Rule val app = LifeTrackAppRule(compose)

    @Test
    fun theChosenThemeIsKeptForTheNextStart() {
        app.logInToJournal()
        app.openSettings()
        app.click(R.string.theme_mode_dark)
        // After relaunch the test waits until the journal title appears twice, as after every
        // relaunch here, and only then reopens settings.
        app.launch()
        app.waitForText(R.string.screen_journal_title, count = 2)
        app.openSettings()
        compose.onNodeWithText(app.string(R.string.theme_mode_dark)).assertIsSelected()
    }

    @Test
    fun aNewDeviceKeyIsTestedSavedAndForgotten() {
        app.logInToJournal()
        app.openSettings()
        app.createDeviceKey()
        app.fillServerForm(app.server.url)
        app.click(R.string.server_test)
        app.waitForText(R.string.server_test_ok)
        // Index 0 is the first node on the screen that carries the save label.
        app.clickNth(R.string.server_save, 0)
        // Once saved, the address folds into the line naming the saved server.
        val saved = app.string(R.string.update_server_default_label, app.server.url)
        app.waitFor(hasText(saved))
        // The "saved" snackbar covers the bottom of the page until it goes.
        app.waitUntilGone(R.string.server_saved)
        app.click(R.string.server_forget)
        // Forgetting the server removes the saved-server line; the wait polls until no node
        // carries it.
        compose.waitUntil(LifeTrackAppRule.TIMEOUT) { compose.onAllNodes(hasText(saved)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aMalformedServerAddressCannotBeSaved() {
        app.logInToJournal()
        app.openSettings()
        app.createDeviceKey()
        // This shows the address field, and its text is then replaced with something that is not
        // an address.
        app.click(R.string.update_server_use_another)
        app.field(R.string.server_url_label).performTextReplacement("pas une adresse")
        // Scrolls the first save button into view before asserting that it is disabled.
        compose.onAllNodesWithText(app.string(R.string.server_save))[0].performScrollTo().assertIsNotEnabled()
    }

    @Test
    fun savingAnotherServerSignsOutAndTheLoginScreenSignsInThere() {
        // A second stub server with the same credentials as the default, so that signing in there
        // can succeed.
        val other = LifeTrackStubServer().start()
        try {
            other.addAccount(LifeTrackAppRule.EMAIL, LifeTrackAppRule.PASSWORD)
            app.logInToJournal()
            app.openSettings()
            app.createDeviceKey()
            app.fillServerForm(other.url)
            app.clickNth(R.string.server_save, 0)
            // Saving the other server signs the user out and shows the login screen.
            app.waitForText(R.string.login_headline)
            app.click(R.string.setup_account_server_toggle)
            app.field(R.string.settings_login_server).performTextReplacement(other.url)
            // Allows cleartext for the stub server's address.
            app.click(R.string.settings_login_cleartext)
            app.field(R.string.settings_login_email).performTextInput(LifeTrackAppRule.EMAIL)
            app.field(R.string.settings_login_password).performTextInput(LifeTrackAppRule.PASSWORD)
            app.click(R.string.settings_login_submit)
            app.waitForText(R.string.screen_journal_title, count = 2)
        } finally {
            other.stop()
        }
    }

    @Test
    fun deviceKeysAreCreatedAfterThePhoneAndRevoked() {
        app.logInToJournal()
        app.openSettings()
        app.createDeviceKey()
        app.click(R.string.device_keys_created_ack)
        app.waitForText(R.string.device_keys_revoke)
        app.click(R.string.device_keys_revoke)
        compose.onNodeWithText(app.string(R.string.device_keys_revoke_title)).assertExists()
        // The first revoke node is the row's button clicked above; the second is the
        // confirmation's.
        compose.onAllNodesWithText(app.string(R.string.device_keys_revoke))[1].performClick()
        // A revoked key keeps its row but loses its revoke button.
        app.waitUntilGone(R.string.device_keys_revoke)
        compose.onNodeWithText("robolectric").assertExists()
    }
}

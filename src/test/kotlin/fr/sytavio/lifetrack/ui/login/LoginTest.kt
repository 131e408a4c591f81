/*
 * Checks login through the running app against the stub server. It covers a refused password
 * followed by the right one, a submit button disabled for an empty e-mail, and logout from the
 * settings. Each test launches the app or logs in through the app rule before acting.
 */
package fr.sytavio.lifetrack.ui.login

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.LifeTrackAppRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val app = LifeTrackAppRule(compose)

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneLetsTheUserIn() {
        app.launch()
        app.logIn(password = "wrong password")
        // The server's refusal is shown as it came.
        app.waitFor(hasText("Bad e-mail or password."))
        // Replacing only the password and submitting again leads on to the profile step of setup.
        app.field(R.string.setup_account_password).performTextReplacement(LifeTrackAppRule.PASSWORD)
        app.click(R.string.setup_account_submit)
        app.waitForText(R.string.setup_profile_intro)
    }

    @Test
    fun anEmptyEmailCannotBeSubmitted() {
        app.launch()
        app.logIn(email = "")
        compose.onNodeWithText(app.string(R.string.setup_account_submit)).assertIsNotEnabled()
    }

    @Test
    fun loggingOutFromTheSettingsLeadsBackToSetup() {
        app.logInToJournal()
        app.openSettings()
        app.click(R.string.settings_account_logout)
        compose.onNodeWithText(app.string(R.string.settings_account_logout_confirm_title)).assertExists()
        // The logout label appears twice once the confirmation opens; index 1 is taken as the
        // dialog's confirm button.
        compose.onAllNodes(hasText(app.string(R.string.settings_account_logout)))[1].performClick()
        app.waitForText(R.string.setup_title)
    }
}

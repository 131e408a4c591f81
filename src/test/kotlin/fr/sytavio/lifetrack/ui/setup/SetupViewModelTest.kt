/*
 * Walks SetupViewModel from a logged-out start through account, profile, goal, targets and
 * precision, waiting on the state after each onSubmitStep. It then checks that the goal's weight
 * was logged once and what SetupProgressStore has kept. A second test checks that finishing later
 * dismisses the wizard and persists that choice.
 */
package fr.sytavio.lifetrack.ui.setup

import fr.sytavio.lifetrack.BuildConfig
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.goal.GoalMode
import fr.sytavio.lifetrack.data.profile.ActivityLevel
import fr.sytavio.lifetrack.data.profile.Sex
import fr.sytavio.lifetrack.ui.StubLogin
import fr.sytavio.lifetrack.ui.await
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SetupViewModelTest {
    @get:Rule
    val login = StubLogin(logIn = false)

    private fun wizard() = login.model<SetupViewModel>(SetupViewModel.factory(login.context))

    @Test
    fun `the wizard runs through its five steps to the end`() {
        val model = wizard()
        var state = model.state.await { !it.loading }
        assertEquals(SetupStep.ACCOUNT, state.step)
        // The server field starts on the app's own default address.
        assertEquals(BuildConfig.DEFAULT_SERVER_URL, state.account.serverUrl)

        // Opens the server field so the stub's address can replace the default one.
        model.onToggleServerField()
        model.onServerUrlChange(login.server.url)
        // Cleartext is allowed for the stub server's address.
        model.onAllowCleartextChange(true)
        model.onEmailChange(StubLogin.EMAIL)
        model.onPasswordChange(StubLogin.PASSWORD)
        model.onSubmitStep()
        model.state.await { !it.loading && it.step == SetupStep.PROFILE }

        model.onHeightChange("175")
        model.onSexChange(Sex.MALE)
        model.onBirthdateChange("14/03/1990")
        model.onActivityLevelChange(ActivityLevel.MODERATE)
        model.onSubmitStep()
        model.state.await { !it.loading && !it.saving && it.step == SetupStep.GOAL }

        model.onGoalModeChange(GoalMode.WEEKLY_RATE)
        model.onCurrentWeightChange("82")
        model.onTargetWeightChange("76")
        // Uses a decimal comma; the rate is negative for a loss from 82 to 76 kg.
        model.onWeeklyRateChange("-0,5")
        model.onSubmitStep()
        state = model.state.await { !it.loading && !it.saving && it.step == SetupStep.TARGETS }
        assertTrue(state.status.hasGoal)

        // The manual calorie value is typed only after the suggestion has been computed.
        model.state.await { !it.targets.calculating && it.targets.suggestedKcal != null }
        model.onManualCalorieChange("2100")
        model.onSubmitStep()
        model.state.await { !it.saving && it.step == SetupStep.PRECISION }

        model.onPrecisionChange(10.0)
        model.onSubmitStep()
        model.state.await { it.finished }

        val weighIns = runBlocking {
            // The window from yesterday to tomorrow covers today's weigh-in.
            DataModule.weightRepository(login.context).weighIns(LocalDate.now().minusDays(1), LocalDate.now().plusDays(1))
        }
        // The goal step's weight is logged once.
        assertEquals(1, (weighIns as DataResult.Success).value.size)
        // Only the targets and precision confirmations are kept in this local store.
        assertEquals(setOf(SetupStep.TARGETS, SetupStep.PRECISION), SetupProgressStore(login.context).confirmedSteps)
    }

    @Test
    fun `finish later leaves the wizard`() {
        val model = wizard()
        model.state.await { !it.loading }
        model.onFinishLater()
        assertTrue(model.state.value.dismissed)
        // Dismissal shows in the state and is also persisted.
        assertTrue(SetupProgressStore(login.context).dismissed)
    }
}

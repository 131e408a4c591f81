/*
 * Checks the setup reminder card for a freshly logged-in account. It waits for the status to load,
 * then checks which steps are listed and that dismissing does not hide the card.
 */
package fr.sytavio.lifetrack.ui.setup

import fr.sytavio.lifetrack.ui.StubLogin
import fr.sytavio.lifetrack.ui.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SetupNoticeViewModelTest {
    @get:Rule
    val login = StubLogin()

    @Test
    fun `the reminder card lists what is left to set up and keeps a missing profile undismissable`() {
        val model = login.model<SetupNoticeViewModel>(SetupNoticeViewModel.factory(login.context))
        val state = model.state.await { it.status != null }
        assertTrue(state.visible)
        // All four steps are missing, in this order.
        assertEquals(listOf(SetupStep.PROFILE, SetupStep.GOAL, SetupStep.TARGETS, SetupStep.PRECISION), state.missing)
        assertTrue(state.hasMissingRequired)
        // With the profile still missing, dismissing leaves the card visible.
        model.onDismiss()
        assertTrue(model.state.value.visible)
    }
}

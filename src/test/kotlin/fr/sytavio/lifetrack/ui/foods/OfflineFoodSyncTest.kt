/*
 * Drives the whole app against the stub server to check that a food logged while the server is
 * unreachable stays pending and is delivered later. The test logs in, opens a catalogue food,
 * stops the server before adding it, and waits for the one-item pending label. It then restarts
 * the server and releases the catch-up work through the WorkManager test driver. The order
 * matters: the server must be down before the add and back up before the constraints are met.
 */
package fr.sytavio.lifetrack.ui.foods

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextReplacement
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.food.FoodModule
import fr.sytavio.lifetrack.sync.work.SyncScheduler
import fr.sytavio.lifetrack.ui.LifeTrackAppRule
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineFoodSyncTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val app = LifeTrackAppRule(compose)

    /** Signed in with the account alone, a food logged while the server is down is sent by the
     *  catch-up once the server is back. */
    @Test
    fun aFoodLoggedOfflineWithTheAccountAloneIsSentWhenTheServerIsBack() {
        FoodModule.override(null)
        app.server.addFood("3017624010701", "Nutella", kcal100 = 539.0)
        app.logInToJournal()
        app.openFoodFromSearch("Nutella")
        app.field(R.string.food_quantity_label).performTextReplacement("50")

        // The port is kept so the restarted server answers at the URL the app already holds.
        val port = URI(app.server.url).port
        app.server.stop()
        app.click(R.string.food_add)
        val pending = hasText(app.context.resources.getQuantityString(R.plurals.food_pending, 1, 1))
        app.waitFor(pending)

        app.server.start(port)
        // single() also asserts that exactly one job is queued under the catch-up name; its id is
        // what the test driver needs.
        val catchUp = WorkManager.getInstance(app.context).getWorkInfosForUniqueWork(SyncScheduler.CATCHUP_WORK_NAME).get().single()
        WorkManagerTestInitHelper.getTestDriver(app.context)!!.setAllConstraintsMet(catchUp.id)
        compose.waitUntil(LifeTrackAppRule.TIMEOUT) { compose.onAllNodes(pending).fetchSemanticsNodes().isEmpty() }
        assertEquals(50.0, app.server.accounts.values.single().entries.values.single()["quantity"])
    }
}

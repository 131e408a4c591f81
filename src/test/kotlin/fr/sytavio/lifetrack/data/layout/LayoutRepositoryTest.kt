/*
 * Tests screen layout preferences. A screen arrangement and the tab order survive dropping local
 * state and reloading from the server, and they can be cleared per screen or all at once. A write
 * the server rejects stays applied locally and pending, and the next load after signing in again
 * replays it.
 */
package fr.sytavio.lifetrack.data.layout

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LayoutRepositoryTest : ServerTest() {
    /**
     * This is a getter, so each test uses the repository built after its own setup reset.
     */
    private val layout get() = DataModule.layoutRepository(context)
    /**
     * Shows "meals" before "summary" and hides "water".
     */
    private val journal = ScreenLayout(order = listOf("meals", "summary"), removed = listOf("water"))

    @Test
    fun aScreenIsArrangedTheTabsOrderedAndBothCleared() = runBlocking {
        layout.ensureLoaded()
        assertTrue(layout.arrange("journal", journal) is DataResult.Success)
        assertTrue(layout.orderTabs(listOf("stats", "journal", "foods", "activity")) is DataResult.Success)

        // forget drops the local state, so after ensureLoaded the values checked next must come
        // from the server.
        layout.forget()
        layout.ensureLoaded()
        assertEquals(journal, layout.preferences.value.phone("journal"))
        assertEquals(listOf("stats", "journal", "foods", "activity"), layout.preferences.value.nav)

        assertTrue(layout.clearScreen("journal") is DataResult.Success)
        assertTrue(layout.preferences.value.phone("journal").isUntouched)
        assertTrue(layout.clearAll() is DataResult.Success)
        assertTrue(layout.preferences.value.nav.isEmpty())
    }

    @Test
    fun anArrangementTheServerMissedIsKeptAndReplayed() = runBlocking {
        layout.ensureLoaded()
        // With the account removed and its tokens cleared, the server rejects the write.
        val account = server.accounts.remove(userId)!!
        server.tokens.clear()

        // The write fails, yet the new arrangement is applied locally and kept as pending.
        assertTrue(layout.arrange("journal", journal) is DataResult.Failure)
        assertNotNull(layout.preferences.value.pending)
        assertEquals(journal, layout.preferences.value.phone("journal"))

        server.accounts[userId] = account
        DataModule.authRepository(context).logIn(server.url, EMAIL, PASSWORD, allowCleartext = true)
        // After signing back in, loading replays the pending write and clears it. The
        // forget-and-reload that follows confirms the server now has it.
        layout.ensureLoaded()
        assertNull(layout.preferences.value.pending)
        layout.forget()
        layout.ensureLoaded()
        assertEquals(journal, layout.preferences.value.phone("journal"))
    }
}

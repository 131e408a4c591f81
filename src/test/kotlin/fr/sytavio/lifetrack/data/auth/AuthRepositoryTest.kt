/*
 * Checks session handling against the stub server, starting from the LoggedIn state that
 * ServerTest's setup leaves. A session survives a DataModule reset, and logging out clears it
 * along with cached data. Calls that are rejected together trigger only one token renewal. A
 * refused or unusable login leaves the current session working.
 */
package fr.sytavio.lifetrack.data.auth

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import fr.sytavio.lifetrack.sync.SyncFailure
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthRepositoryTest : ServerTest() {

    @Test
    fun aSessionIsRestoredAfterRestartAndSignOutForgetsItAndTheCache() = runBlocking {
        // Fills the targets cache, so the later cachedTargets() check shows that logOut cleared
        // it.
        DataModule.targetsRepository(context).targets()
        // Resetting drops the in-memory singletons, as a restart would, so restore() must rebuild
        // the session from what was stored.
        DataModule.reset()
        val auth = DataModule.authRepository(context)
        auth.restore()
        assertEquals(EMAIL, (auth.state.value as AuthState.LoggedIn).user.email)

        auth.logOut()
        assertTrue(auth.state.value is AuthState.LoggedOut)
        assertNull(DataModule.targetsRepository(context).cachedTargets())
        DataModule.reset()
        DataModule.authRepository(context).restore()
        assertTrue(DataModule.authRepository(context).state.value is AuthState.LoggedOut)
    }

    @Test
    fun aRejectedTokenIsRenewedOnceForCallsThatFailTogether() = runBlocking {
        // With every server token gone, the current bearer is rejected. Three concurrent calls all
        // fail at once, and the single token left afterwards shows they shared one renewal.
        server.tokens.clear()
        val targets = DataModule.targetsRepository(context)

        val results = List(3) { async { targets.targets() } }.awaitAll()

        // Null staleness means each result came from a fresh call after the renewal, not from the
        // cache.
        assertTrue(results.all { it is DataResult.Success && it.staleness == null })
        assertEquals(1, server.tokens.size)
    }

    @Test
    fun aRefusedLoginLeavesTheCurrentSessionInPlace() = runBlocking {
        val auth = DataModule.authRepository(context)
        val result = auth.logIn(server.url, EMAIL, "nope", allowCleartext = true)

        // A wrong password yields UNAUTHORIZED and the state stays LoggedIn.
        assertEquals(SyncFailure.UNAUTHORIZED, (result as LoginResult.Failed).failure)
        assertTrue(auth.state.value is AuthState.LoggedIn)
        // A port out of range passes the address check but not OkHttp's URL parser.
        val unusable = auth.logIn("https://127.0.0.1:99999", EMAIL, "nope", allowCleartext = true)
        assertEquals(SyncFailure.NOT_CONFIGURED, (unusable as LoginResult.Failed).failure)
        assertTrue(auth.state.value is AuthState.LoggedIn)
        // A fresh targets call still succeeds, so the old session's token is still in use after
        // both failed attempts.
        assertTrue(DataModule.targetsRepository(context).targets() is DataResult.Success)
    }
}

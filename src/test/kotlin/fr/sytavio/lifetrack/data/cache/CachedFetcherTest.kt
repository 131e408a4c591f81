/*
 * Unit tests CachedFetcher over an in-memory cache, with no server. Each fetch takes a cache key,
 * a parser (String::toInt here) and a lambda returning the call's ApiResult. cached() reads the
 * stored value without making a call.
 */
package fr.sytavio.lifetrack.data.cache

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class CachedFetcherTest {
    private val fetcher = CachedFetcher(InMemoryPayloadCache())

    @Test
    fun aFailedCallServesTheLastGoodBodyMarkedStale() = runBlocking {
        // The first fetch parses "42", stores it under "k" and reports no staleness because the
        // data is fresh.
        val fresh = fetcher.fetch("k", String::toInt) { ApiResult.Ok("42") } as DataResult.Success
        assertNull(fresh.staleness)

        // The call fails, but a good body is cached, so the result is still a Success holding 42
        // with staleness set.
        val stale = fetcher.fetch("k", String::toInt) { ApiResult.Failure(SyncFailure.NETWORK) } as DataResult.Success
        assertEquals(42, stale.value)
        assertNotNull(stale.staleness)
        assertEquals(42, fetcher.cached("k", String::toInt)?.value)
    }

    @Test
    fun withNothingCachedTheFailureKeepsItsStatusAndAnUnreadableAnswerIsPayload() = runBlocking {
        // With nothing cached, the failure passes through unchanged, including its HTTP status of
        // 404.
        val missing = fetcher.fetch("k", String::toInt) { ApiResult.Failure(SyncFailure.PAYLOAD, httpStatus = 404) }
        assertEquals(404, (missing as DataResult.Failure).httpStatus)

        // "not a number" fails toInt and is reported as PAYLOAD. The body is not stored, so
        // cached() still returns null.
        val unreadable = fetcher.fetch("k", String::toInt) { ApiResult.Ok("not a number") }
        assertEquals(SyncFailure.PAYLOAD, (unreadable as DataResult.Failure).failure)
        assertNull(fetcher.cached("k", String::toInt))
    }
}

/*
 * Tests the calorie range settings repository in two ways. The first goes through DataModule
 * against the stub server and checks that each setter returns and stores its value. The second
 * uses a hand-built LifeTrackApiClient that records PUT bodies, to check the exact JSON each
 * setter sends.
 */
package fr.sytavio.lifetrack.data.calorierange

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class CalorieRangeSettingsRepositoryTest : ServerTest() {

    @Test
    fun precisionActivityAndCheatDayAreSaved() = runBlocking {
        val range = DataModule.calorieRangeSettingsRepository(context)

        // Each setter returns the whole settings object after its write. The 0.0 delta demands
        // exact equality.
        assertEquals(7.5, (range.setPrecisionPct(7.5) as DataResult.Success).value.precisionPct, 0.0)
        assertFalse((range.setFollowsActivity(false) as DataResult.Success).value.followsActivity)
        val cheat = (range.setCheatDay(CheatDayMode.PLUS_KCAL, 300) as DataResult.Success).value
        assertEquals(CheatDayMode.PLUS_KCAL to 300, cheat.cheatDayMode to cheat.cheatDayKcal)
        // A fresh read after the later writes still shows 7.5, so setting the activity and cheat
        // day did not reset the precision.
        assertEquals(7.5, (range.settings() as DataResult.Success).value.precisionPct, 0.0)
    }

    @Test
    fun aCheatDayModeWithoutAmountSendsTheAmountAsNull() = runBlocking {
        val sent = ArrayList<String>()
        // Only put succeeds: it answers "{}" and records the body it was given. Every other verb
        // fails with NETWORK, so `sent` fills only through PUT requests.
        val api = object : LifeTrackApiClient {
            override suspend fun get(path: String, query: Map<String, String>, auth: AuthMode) = ApiResult.Failure(SyncFailure.NETWORK)
            override suspend fun post(path: String, body: String, auth: AuthMode, headers: Map<String, String>) = ApiResult.Failure(SyncFailure.NETWORK)
            override suspend fun put(path: String, body: String, auth: AuthMode): ApiResult<String> = ApiResult.Ok("{}").also { sent += body }
            override suspend fun delete(path: String, query: Map<String, String>, auth: AuthMode) = ApiResult.Failure(SyncFailure.NETWORK)
            override suspend fun patch(path: String, body: String, auth: AuthMode) = ApiResult.Failure(SyncFailure.NETWORK)
        }
        val range = DefaultCalorieRangeSettingsRepository(api)

        // MAINTENANCE is paired here with an amount of 300, but the expected body sends
        // cheat_day_kcal as an explicit null.
        range.setCheatDay(CheatDayMode.MAINTENANCE, 300)
        range.setPrecisionPct(6.0)

        // Each setter sends only its own fields with snake_case keys, and 6.0 keeps its decimal
        // point in the JSON.
        assertEquals(listOf("""{"cheat_day_mode":"maintenance","cheat_day_kcal":null}""", """{"precision_pct":6.0}"""), sent)
    }
}

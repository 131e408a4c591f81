/*
 * Checks HealthConnectReaderImpl against FakeHealthConnectClient, with a permission controller
 * that starts with nothing granted. Each test grants its own permissions. The reader is pinned to
 * UTC and to a fixed clock, and it finds its client through the global
 * healthConnectClientOverride, which is set when the test instance is built and cleared after each
 * test. The tests cover reading a time window, where a weigh-in is joined with its body fat and
 * daily steps come from an aggregate. They also cover reading a change feed from a token, and a
 * failing permission lookup, which must make the read fail.
 */
package fr.sytavio.lifetrack.sync.health

import android.content.Context
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.testing.AggregationResult
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.health.connect.client.testing.FakePermissionController
import androidx.health.connect.client.testing.stubs.stub
import androidx.health.connect.client.units.Mass
import androidx.health.connect.client.units.Percentage
import androidx.test.core.app.ApplicationProvider
import fr.sytavio.lifetrack.sync.HealthConnectAvailability
import fr.sytavio.lifetrack.sync.HealthPermissions
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HealthConnectReaderImplTest {
    private val now = Instant.now()
    /**
     * grantAll = false leaves every permission ungranted until a test grants it.
     */
    private val permissions = FakePermissionController(grantAll = false)
    /**
     * Installed as the override while the test instance is built; release clears it after each
     * test.
     */
    private val client = FakeHealthConnectClient(permissionController = permissions).also { healthConnectClientOverride = it }
    private val reader = HealthConnectReaderImpl(
        ApplicationProvider.getApplicationContext<Context>(), zone = ZoneOffset.UTC, clock = { now },
    )

    @After fun release() { healthConnectClientOverride = null }

    private fun weight(kg: Double, at: Instant) = WeightRecord(at, ZoneOffset.UTC, Mass.kilograms(kg), Metadata.manualEntry())

    @Test
    fun aWindowReadsWeighInsWithTheirBodyFatAndTheDailySteps() = runBlocking {
        permissions.grantPermissions(setOf(HealthPermissions.READ_WEIGHT, HealthPermissions.READ_BODY_FAT, HealthPermissions.READ_STEPS))
        val at = now.minusSeconds(3600)
        // The body-fat reading comes 60 s after the weight and is expected to join the same
        // weigh-in record.
        client.insertRecords(listOf(weight(72.5, at), BodyFatRecord(at.plusSeconds(60), ZoneOffset.UTC, Percentage(18.0), Metadata.manualEntry())))
        val day = LocalDateTime.ofInstant(at, ZoneOffset.UTC).toLocalDate().atStartOfDay()
        // The cast is needed because AggregationResult takes a map keyed by AggregateMetric<Any>.
        @Suppress("UNCHECKED_CAST")
        val steps = AggregationResult(metrics = mapOf(StepsRecord.COUNT_TOTAL as AggregateMetric<Any> to 8000L))
        // The fake needs a stubbed aggregate, so daily steps come back as one bucket of 8000 for
        // the weigh-in's UTC day.
        client.overrides.aggregateGroupByPeriod =
            stub(emptyList()) { listOf(AggregationResultGroupedByPeriod(steps, day, day.plusDays(1))) }

        // The window covers the last two days, which includes the weigh-in made an hour ago.
        val read = reader.readWindow(now.minusSeconds(2 * 86_400), now)

        assertEquals(HealthConnectAvailability.AVAILABLE, reader.availability())
        val weighIn = read.records.single { it.type == "weight" }.data
        assertEquals(72.5, weighIn.getValue("weight_kg").jsonPrimitive.double, 0.0)
        assertEquals(18.0, weighIn.getValue("body_fat_pct").jsonPrimitive.double, 0.0)
        assertEquals(8000L, read.records.single { it.type == "steps" }.data.getValue("steps").jsonPrimitive.long)
    }

    @Test
    fun changesSinceATokenBringOnlyTheNewRecordsAndTypesWithoutConsentAreNotRead() = runBlocking {
        // Body fat and steps are left ungranted, and blood glucose is granted beside weight.
        permissions.grantPermissions(setOf(HealthPermissions.READ_WEIGHT, HealthPermissions.READ_BLOOD_GLUCOSE))
        // Written ten days back and before the token, so neither the change feed nor a seven-day
        // catch-up should return it.
        client.insertRecords(listOf(weight(70.0, now.minusSeconds(10 * 86_400))))
        val token = reader.changesToken()
        client.insertRecords(listOf(weight(71.0, now.minusSeconds(60))))

        val changes = reader.readChanges(token)

        // The change feed and the 7-day weigh-in catch-up both carry the new weight; the queue keeps one.
        assertEquals(setOf(71.0), changes.records.map { it.data.getValue("weight_kg").jsonPrimitive.double }.toSet())
        // Blood glucose is granted but left out of the intersection, so it is not among the
        // reader's required permissions.
        assertEquals(setOf(HealthPermissions.READ_WEIGHT), reader.requiredPermissions.intersect(permissions.run { runBlocking { getGrantedPermissions() } }))
    }

    @Test
    fun aFailedPermissionLookupFailsTheWindowReadInsteadOfReadingNothing() {
        // The reader was built before this swap, so the test relies on it looking up the override
        // on each call.
        healthConnectClientOverride = FakeHealthConnectClient(permissionController = object : PermissionController {
            override suspend fun getGrantedPermissions(): Set<String> = throw IllegalStateException("provider gone")
            override suspend fun revokeAllPermissions() = Unit
        })

        // The exception from the permission lookup must reach the caller instead of giving an
        // empty read.
        assertThrows(IllegalStateException::class.java) { runBlocking { reader.readWindow(now.minusSeconds(86_400), now) } }
    }
}

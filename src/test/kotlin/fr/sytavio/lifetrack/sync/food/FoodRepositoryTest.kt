/*
 * Tests the food repository against a running stub server, a synchronous WorkManager and a fake
 * Health Connect client, covering both outcomes of a food log. setUp clears the module overrides,
 * wipes the sync database and saves a sync configuration holding a device key made by the stub, so
 * each test starts with an empty queue and a sync that works. One test gets a journal entry back
 * at once. The other has the server refuse the log, sees the log queued, then sees it reach the
 * server through the next sync.
 */
package fr.sytavio.lifetrack.sync.food

import android.content.Context
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import fr.sytavio.lifetrack.di.ServiceLocator
import fr.sytavio.lifetrack.stubs.FakeAndroidKeyStore
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.sync.SyncConfiguration
import fr.sytavio.lifetrack.sync.SyncOutcome
import fr.sytavio.lifetrack.sync.db.SyncDatabase
import fr.sytavio.lifetrack.sync.health.healthConnectClientOverride
import fr.sytavio.lifetrack.sync.newDeviceKey
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoodRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Started as soon as the test instance is built, before setUp reads its URL; tearDown stops
     * it.
     */
    private val server = LifeTrackStubServer().start()
    /**
     * A getter, so each access builds the repository after setUp has cleared the module override.
     */
    private val foods get() = FoodModule.foodRepository(context)

    @Before fun setUp() {
        FakeAndroidKeyStore.install()
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        healthConnectClientOverride = FakeHealthConnectClient()
        FoodModule.override(null)
        ServiceLocator.overrideSyncRepository(null)
        runBlocking(Dispatchers.IO) {
            // Clearing the tables first makes the pending count of 1 asserted later belong to this
            // test alone.
            SyncDatabase.get(context).clearAllTables()
            ServiceLocator.syncRepository(context).saveConfiguration(SyncConfiguration(server.url, server.newDeviceKey(), allowCleartext = true))
        }
    }

    @After fun tearDown() {
        healthConnectClientOverride = null
        FoodModule.override(null)
        ServiceLocator.overrideSyncRepository(null)
        server.stop()
    }

    /**
     * Each log is 150 g at lunch with a fresh id, so the kcal come to kcal100 times 1.5.
     */
    private fun log(product: FoodProduct) =
        FoodLogRequest(UUID.randomUUID().toString(), Instant.now(), Meal.LUNCH, product, quantity = 150.0)

    @Test
    fun aQuickLogGetsItsJournalEntryBack() = runBlocking {
        val id = server.addFood("3017620422003", "Pâte à tartiner", kcal100 = 539.0)

        val sent = foods.log(log(FoodProduct(barcode = "3017620422003", foodItemId = id, name = "Pâte à tartiner", kcal100 = 539.0)))

        assertNotNull((sent as FoodLogResult.Sent).entryId)
        // 539 kcal per 100 g at 150 g gives 539 × 1.5 = 808.5 kcal.
        assertEquals(808.5, sent.kcal, 0.0)
    }

    @Test
    fun aLogTheServerCannotTakeNowIsQueuedAndSentWithTheNextSync() = runBlocking {
        // The server has no food with this id, so it cannot take the log now and the repository
        // queues it with a PAYLOAD failure.
        val unknown = FoodProduct(foodItemId = 987_654, name = "Soupe maison", kcal100 = 40.0, protein100 = 2.0)

        assertEquals(FoodLogResult.Queued(fr.sytavio.lifetrack.sync.SyncFailure.PAYLOAD, pending = 1), foods.log(log(unknown)))

        assertEquals(1, (ServiceLocator.syncRepository(context).syncNow() as SyncOutcome.Success).inserted)
        val entry = server.accounts.values.single().entries.values.single()
        assertEquals("Soupe maison", entry["name"])
        // 40 kcal per 100 g at 150 g gives the 60 kcal the server stored with the synced entry.
        assertEquals(60.0, entry["kcal"])
    }
}

/*
 * Tests the sync repository the app gets from ServiceLocator, end to end with the stub server, a
 * fake Health Connect client and a test WorkManager. The fake's permissions start all denied. It
 * covers testing, saving and clearing a configuration with its scheduled work, and a manual sync
 * and its journal entry. It also covers the full-history import run as work, per-type switches
 * with sleep kept on the device, rescheduling on app start and boot, and the periodic work itself.
 * Each test starts from an emptied shared database and a repository rebuilt from the app's wiring.
 */
package fr.sytavio.lifetrack.sync

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.health.connect.client.testing.FakePermissionController
import androidx.health.connect.client.units.Mass
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import fr.sytavio.lifetrack.LifeTrackApplication
import fr.sytavio.lifetrack.di.ServiceLocator
import fr.sytavio.lifetrack.stubs.FakeAndroidKeyStore
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.sync.db.SyncDatabase
import fr.sytavio.lifetrack.sync.health.healthConnectClientOverride
import org.robolectric.Shadows.shadowOf
import fr.sytavio.lifetrack.sync.work.SyncScheduler
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sync jobs through the repository the app gets from its ServiceLocator (SyncModule's wiring). */
@RunWith(RobolectricTestRunner::class)
class SyncRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = LifeTrackStubServer().start()
    /**
     * With nothing granted by default, each test grants only the read permissions it needs,
     * through weighIn or directly.
     */
    private val permissions = FakePermissionController(grantAll = false)
    private val healthConnect = FakeHealthConnectClient(permissionController = permissions)
    /**
     * Getters, so each use fetches the current WorkManager and whatever repository ServiceLocator
     * holds after setUp's reset.
     */
    private val works get() = WorkManager.getInstance(context)
    private val repository get() = ServiceLocator.syncRepository(context)

    @Before fun setUp() {
        FakeAndroidKeyStore.install()
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        healthConnectClientOverride = healthConnect
        ServiceLocator.overrideSyncRepository(null)
        // The app keeps one database per process; start each test from an empty one.
        runBlocking(Dispatchers.IO) { SyncDatabase.get(context).clearAllTables() }
    }

    @After fun tearDown() {
        // The override is a global, and the ServiceLocator override is cleared too, so the next
        // test rebuilds both.
        healthConnectClientOverride = null
        ServiceLocator.overrideSyncRepository(null)
        server.stop()
    }

    /**
     * Each call creates a fresh device key on the stub for newDeviceKey's default account.
     */
    private fun configuration() = SyncConfiguration(server.url, server.newDeviceKey(), allowCleartext = true)

    private suspend fun weighIn(kg: Double) {
        // The read permission is granted first; the weigh-in is dated an hour in the past.
        permissions.grantPermission(HealthPermissions.READ_WEIGHT)
        healthConnect.insertRecords(listOf(WeightRecord(Instant.now().minusSeconds(3600), ZoneOffset.UTC, Mass.kilograms(kg), Metadata.manualEntry())))
    }

    /**
     * single() fails unless exactly one work is registered under the periodic name.
     */
    private fun periodic() = works.getWorkInfosForUniqueWork(SyncScheduler.PERIODIC_WORK_NAME).get().single()

    @Test
    fun aConfigurationIsTestedSavedScheduledAndClearedAgain() = runBlocking {
        val configuration = configuration()

        // The connection is tested before anything is saved, so a configuration can be checked
        // without storing it.
        assertEquals(ConnectionTest.Ok, repository.testConnection(configuration))
        assertEquals(ConfigurationResult.Saved, repository.saveConfiguration(configuration))
        assertEquals(configuration, repository.configuration())
        // Saving enqueues the periodic work and one catch-up; clearing the configuration later
        // cancels the periodic one.
        assertEquals(WorkInfo.State.ENQUEUED, periodic().state)
        assertEquals(1, works.getWorkInfosForUniqueWork(SyncScheduler.CATCHUP_WORK_NAME).get().size)

        repository.clearConfiguration()
        assertEquals(null, repository.configuration())
        assertEquals(WorkInfo.State.CANCELLED, periodic().state)
    }

    @Test
    fun syncNowSendsWhatHealthConnectHoldsAndJournalsTheRun() = runBlocking {
        repository.saveConfiguration(configuration())
        weighIn(72.5)

        val outcome = repository.syncNow(SyncMode.INCREMENTAL) as SyncOutcome.Success

        assertEquals(1, outcome.inserted)
        // One account holding one weigh-in, so single() twice reaches its stored weight_kg.
        assertEquals(72.5, server.accounts.values.single().weighIns.values.single()["weight_kg"])
        val event = repository.events().first().single()
        assertEquals(SyncTrigger.MANUAL, event.trigger)
        assertTrue(event.outcome is SyncOutcome.Success)
        // Back to zero once the run's records are acknowledged.
        assertEquals(0, repository.state.value.pendingRecords)
    }

    @Test
    fun theFullHistoryActionRunsAsBackgroundWork() = runBlocking {
        repository.saveConfiguration(configuration())
        weighIn(80.0)

        // It reports true, and the work is then found under the full-history name, held until the
        // test driver marks its constraints met.
        assertTrue(repository.startFullHistoryImport())
        val work = works.getWorkInfosForUniqueWork(SyncScheduler.FULL_HISTORY_WORK_NAME).get().single()
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(work.id)
        while (works.getWorkInfoById(work.id).get()!!.state != WorkInfo.State.SUCCEEDED) Thread.sleep(50)

        assertEquals(SyncMode.FULL_HISTORY, repository.events().first().single().mode)
        assertEquals(80.0, server.accounts.values.single().weighIns.values.single()["weight_kg"])
    }

    @Test
    fun aTypeSwitchedOffIsNeitherAskedForNorSentAndSleepIsKeptOnTheDevice() = runBlocking {
        repository.saveConfiguration(configuration())
        weighIn(75.0)
        permissions.grantPermission(HealthPermissions.READ_SLEEP)
        val night = Instant.now().minusSeconds(10 * 3600)
        healthConnect.insertRecords(listOf(SleepSessionRecord(night, ZoneOffset.UTC, night.plusSeconds(7 * 3600), ZoneOffset.UTC, Metadata.manualEntry())))
        // Weight is switched off after its record is already in Health Connect. The sync then
        // sends the sleep but no weigh-in, and the weight permission drops out of
        // requiredPermissions.
        SyncModule.healthDataPreferences(context).setEnabled(HealthDataType.WEIGHT, false)

        repository.syncNow(SyncMode.INCREMENTAL)

        assertTrue(HealthPermissions.READ_WEIGHT !in repository.requiredPermissions())
        assertEquals(0, server.accounts.values.single().weighIns.size)
        assertEquals(1, server.accounts.values.single().sleeps.size)
        // Worked: the session runs 7 × 3600 s, which is 420 minutes, kept in the local health
        // store for its day.
        assertEquals(420, SyncModule.healthLocalStore(context).read().days.single { it.hasSleep }.sleepMinutes)
        // Switches weight back on so later tests see the default again.
        SyncModule.healthDataPreferences(context).setEnabled(HealthDataType.WEIGHT, true)
    }

    /** The unique work [name] once the receiver's coroutine has enqueued it (the catch-up comes after the periodic work). */
    private fun awaitEnqueued(name: String = SyncScheduler.PERIODIC_WORK_NAME): WorkInfo {
        // The lambda queries afresh each time. It is polled every 20 ms for up to five seconds,
        // after which checkNotNull fails with the work's name.
        val enqueued = { works.getWorkInfosForUniqueWork(name).get().firstOrNull { it.state == WorkInfo.State.ENQUEUED } }
        val deadline = System.currentTimeMillis() + 5_000
        while (enqueued() == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return checkNotNull(enqueued()) { "$name is not enqueued" }
    }

    @Test
    fun theAppStartAndABootBothScheduleThePeriodicSyncAgainAndTheBootCatchesUp() = runBlocking {
        repository.saveConfiguration(configuration())

        // Everything is cancelled first, so whatever is enqueued afterwards comes from onCreate
        // alone.
        works.cancelAllWork().result.get()
        (context as LifeTrackApplication).onCreate()
        awaitEnqueued()
        // Its catch-up too, or it would outlive the cancel below and hold the boot's (KEEP).
        awaitEnqueued(SyncScheduler.CATCHUP_WORK_NAME)

        works.cancelAllWork().result.get()
        // The broadcast is explicit to the app's package, and idling the looper delivers it; the
        // receiver's coroutine then enqueues the work, hence the polling.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        awaitEnqueued()
        // The catch-up that follows a boot is journalled as the boot's, not as a user's request.
        val catchUp = awaitEnqueued(SyncScheduler.CATCHUP_WORK_NAME)
        // Meeting the constraints lets the catch-up run; the loop below waits up to ten seconds
        // for a BOOT entry.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(catchUp.id)
        val deadline = System.currentTimeMillis() + 10_000
        // The configuration's own first sync may be journalled too, as the user's.
        while (repository.events().first().none { it.trigger == SyncTrigger.BOOT } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(repository.events().first().any { it.trigger == SyncTrigger.BOOT })
    }

    @Test
    fun thePeriodicWorkRunsASyncInTheBackground() = runBlocking {
        repository.saveConfiguration(configuration())
        weighIn(68.0)

        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        // Periodic work runs under the test driver only once its constraints and its period delay
        // are both marked met.
        driver.setAllConstraintsMet(periodic().id)
        driver.setPeriodDelayMet(periodic().id)
        val deadline = System.currentTimeMillis() + 10_000
        while (repository.events().first().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)

        // single() shows the periodic run is the only journal entry here, tagged PERIODIC.
        assertEquals(SyncTrigger.PERIODIC, repository.events().first().single().trigger)
        assertEquals(68.0, server.accounts.values.single().weighIns.values.single()["weight_kg"])
    }
}

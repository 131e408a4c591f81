package fr.sytavio.lifetrack.sync.health

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.BloodGlucoseRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.BoneMassRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.LeanBodyMassRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RespiratoryRateRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.Vo2MaxRecord
import fr.sytavio.lifetrack.model.WireFormats
import fr.sytavio.lifetrack.sync.HealthConnectAvailability
import fr.sytavio.lifetrack.sync.HealthConnectReader
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.HealthPermissions
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import kotlin.reflect.KClass

/**
 * Reads health and activity data from Health Connect.
 *
 * Records are read through a lazily created [HealthConnectClient]; when a
 * [HealthLocalStore] is supplied it also serves as the [HealthReadJournal].
 */
class HealthConnectReaderImpl(
    private val context: Context,
    private val zone: ZoneId = WireFormats.DEFAULT_ZONE,
    private val clock: () -> Instant = { Instant.now() },
    private val preferences: HealthDataPreferences = HealthDataPreferences.fixed(),
    /** Optional store that also acts as the read journal. `null` → no journal. */
    private val local: HealthLocalStore? = null,
) : HealthConnectReader {
    // Created on first use, so building this reader never contacts the provider; availability()
    // relies only on the static status check.
    private val client: HealthConnectClient by lazy { HealthConnectClient.getOrCreate(context) }

    // A non-null store must also implement HealthReadJournal, or this cast throws. Without a
    // store, the no-op journal is used. The getter re-evaluates on every access.
    private val journal: HealthReadJournal
        get() = (local as HealthReadJournal?) ?: HealthReadJournal.NONE

    // Recomputed on each read, so changes to the enabled data types show up in the next permission
    // request.
    override val requiredPermissions: Set<String>
        get() = HealthPermissions.requestable(preferences.enabled())

    // -- availability & permissions ------------------------------------------

    override fun availability(): HealthConnectAvailability =
        when (runCatching { HealthConnectClient.getSdkStatus(context) }.getOrNull()) {
            // A thrown status check becomes null and, like any unrecognised status code, falls
            // through to NOT_SUPPORTED.
            HealthConnectClient.SDK_AVAILABLE ->
                HealthConnectAvailability.AVAILABLE

            HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED ->
                HealthConnectAvailability.UPDATE_REQUIRED

            HealthConnectClient.SDK_UNAVAILABLE ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // On API 34+ the platform provider ships with the OS, so
                    // "unavailable" means the device cannot provide it.
                    HealthConnectAvailability.NOT_SUPPORTED
                } else {
                    // Below API 34 Health Connect is a separate app that may
                    // simply not be installed.
                    HealthConnectAvailability.NOT_INSTALLED
                }

            else -> HealthConnectAvailability.NOT_SUPPORTED
        }

    override suspend fun grantedPermissions(): Set<String> =
        try {
            // The client is created here on first use, so a failure to create it is also caught
            // below.
            client.permissionController.getGrantedPermissions()
        } catch (t: Throwable) {
            Log.w(TAG, "Could not read granted permissions", t)
            // Any failure is reported as nothing granted, so callers treat the data as unreadable
            // instead of seeing an exception.
            emptySet()
        }

    private companion object {
        const val HISTORY_WINDOW_DAYS = 30L
        const val MAX_CHANGE_PAGES = 20
        const val MAX_DIRTY_DAYS_PER_RUN = 14
        const val MAX_ENRICHED_SESSIONS = 20
        const val MAX_PAGES_PER_TYPE = 10
        const val MAX_READ_RETRIES = 3
        const val MAX_REPAIRED_SESSIONS = 500
        const val PAGE_SIZE = 1000
        const val SLEEP_CATCHUP_DAYS = 3L
        const val TAG = "HealthConnectReader"
        const val WEIGH_IN_CATCHUP_DAYS = 7L

        val READ_RETRY_BASE: Duration = Duration.ofSeconds(2L)

        // Cumulative activity types and the record class each is read from.
        val ACTIVITY_SOURCES: List<Pair<HealthDataType, KClass<out Record>>> = listOf(
            HealthDataType.STEPS to StepsRecord::class,
            HealthDataType.DISTANCE to DistanceRecord::class,
            HealthDataType.ACTIVE_CALORIES to ActiveCaloriesBurnedRecord::class,
            HealthDataType.TOTAL_CALORIES to TotalCaloriesBurnedRecord::class,
            HealthDataType.FLOORS to FloorsClimbedRecord::class,
        )

        // Point-in-time metric types and the record class each is read from.
        val INSTANT_METRIC_SOURCES: Map<HealthDataType, KClass<out Record>> = linkedMapOf(
            HealthDataType.HRV to HeartRateVariabilityRmssdRecord::class,
            HealthDataType.SPO2 to OxygenSaturationRecord::class,
            HealthDataType.RESPIRATORY_RATE to RespiratoryRateRecord::class,
            HealthDataType.BODY_TEMPERATURE to BodyTemperatureRecord::class,
            HealthDataType.VO2_MAX to Vo2MaxRecord::class,
            HealthDataType.LEAN_BODY_MASS to LeanBodyMassRecord::class,
            HealthDataType.BONE_MASS to BoneMassRecord::class,
            HealthDataType.BLOOD_PRESSURE to BloodPressureRecord::class,
            HealthDataType.BLOOD_GLUCOSE to BloodGlucoseRecord::class,
        )
    }
}

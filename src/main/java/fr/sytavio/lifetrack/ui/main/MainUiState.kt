/*
 * Holds the main screen's state as an immutable snapshot and derives display flags from it on
 * every access. Sync phase and Health Connect availability come from the nested sync state.
 * Permission status compares granted against required permission sets. Per-type rows combine the
 * enabled set, grants, never-synced names and discard notes, and canSyncNow reads those rows, so
 * enabling types also gates the sync action.
 */
package fr.sytavio.lifetrack.ui.main

import fr.sytavio.lifetrack.sync.BackgroundReliability
import fr.sytavio.lifetrack.sync.HealthConnectAvailability
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.HealthPermissions
import fr.sytavio.lifetrack.sync.SyncConfiguration
import fr.sytavio.lifetrack.sync.SyncEvent
import fr.sytavio.lifetrack.sync.SyncPhase
import fr.sytavio.lifetrack.sync.SyncState
import fr.sytavio.lifetrack.sync.health.HealthReadNote
import java.time.Instant

data class MainUiState(
    val sync: SyncState = SyncState(),
    val form: ServerFormState = ServerFormState(),
    val connectionTest: ConnectionTestUi = ConnectionTestUi.Idle,
    val savedConfiguration: SyncConfiguration? = null,
    val requiredPermissions: Set<String> = HealthPermissions.DEFAULT_DATA,
    val grantedPermissions: Set<String> = emptySet(),
    val enabledDataTypes: Set<HealthDataType> = HealthDataType.DEFAULT_ENABLED,
    val neverSyncedTypes: Set<String> = emptySet(),
    val discardNotes: List<HealthReadNote> = emptyList(),
    /** null jusqu'à la fin de la première demande. */
    val lastPermissionRequestGranted: Set<String>? = null,
    val reliability: BackgroundReliability? = null,
    val events: List<SyncEvent> = emptyList(),
    val now: Instant = Instant.EPOCH,
    val loading: Boolean = false,
    val busy: BusyAction? = null,
    val transientMessage: TransientMessage? = null,
    val sessionCleared: Long? = null,
) {
    val healthConnect: HealthConnectAvailability get() = sync.healthConnect

    val isSyncing: Boolean
        get() = sync.phase == SyncPhase.PREPARING || sync.phase == SyncPhase.READING ||
            sync.phase == SyncPhase.UPLOADING

    /**
     * True only when idle, not busy, configured, Health Connect available and at least one row
     * enabled.
     */
    val canSyncNow: Boolean
        get() = !isSyncing && busy == null && sync.configured &&
            healthConnect == HealthConnectAvailability.AVAILABLE &&
            dataTypes.any { it.enabled }

    val permissionStatus: PermissionStatus
        get() = when {
            healthConnect != HealthConnectAvailability.AVAILABLE -> PermissionStatus.UNAVAILABLE
            // Checked before PARTIAL, so a full grant wins; an empty required set also counts as
            // GRANTED.
            grantedPermissions.containsAll(requiredPermissions) -> PermissionStatus.GRANTED
            grantedPermissions.any { it in requiredPermissions } -> PermissionStatus.PARTIAL
            // REFUSED needs a finished request that granted nothing; before the first request
            // (null) this falls through to NOT_REQUESTED.
            lastPermissionRequestGranted?.isEmpty() == true -> PermissionStatus.REFUSED
            else -> PermissionStatus.NOT_REQUESTED
        }

    /**
     * Only main permissions of enabled types count, not optional ones; for example enabled steps
     * and sleep with only steps granted leaves just sleep's permission.
     */
    val missingDataPermissions: Set<String>
        get() = enabledDataTypes.map { it.permission }.toSet() - grantedPermissions

    val backgroundReadGranted: Boolean
        get() = "android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND" in grantedPermissions

    val historyReadGranted: Boolean
        get() = "android.permission.health.READ_HEALTH_DATA_HISTORY" in grantedPermissions

    /**
     * One row per HealthDataType entry in declaration order, disabled ones included; notes match
     * by type name and zero counts are dropped.
     */
    val dataTypes: List<DataTypeRow>
        get() = HealthDataType.entries.map { type ->
            DataTypeRow(
                type,
                type in enabledDataTypes,
                type.permission in grantedPermissions,
                type.optionalPermissions - grantedPermissions,
                type.name in neverSyncedTypes,
                discardNotes.filter { it.dataType == type.name && it.count > 0 },
            )
        }

    val enabledDataTypeCount: Int get() = dataTypes.count { it.enabled }

    val consentedWithoutPermission: List<DataTypeRow>
        get() = dataTypes.filter { it.consented && !it.granted }

    /**
     * Null reliability means not yet known, so no warning is shown.
     */
    val shouldWarnAboutBattery: Boolean
        get() = reliability != null && !reliability.batteryOptimizationIgnored

    val shouldWarnAboutStalledSync: Boolean
        get() = reliability?.oemInterferenceSuspected == true

    /**
     * Configured but no successful sync recorded yet.
     */
    val neverSyncedSuccessfully: Boolean
        get() = sync.configured && sync.lastSuccessAt == null
}

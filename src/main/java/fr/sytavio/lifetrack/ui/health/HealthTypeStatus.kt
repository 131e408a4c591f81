package fr.sytavio.lifetrack.ui.health

import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.health.HealthLocalSnapshot

/**
 * Whether a health data type is fully ready: consented AND permission granted AND locally observed
 * (a snapshot exists and has seen the type).
 */
data class HealthTypeStatus(
    val type: HealthDataType,
    val consented: Boolean,
    val granted: Boolean,
    val everSeen: Boolean,
) {
    /**
     * Checks run in this order and the first failing one wins, so a type neither consented nor
     * granted reports CONSENT_OFF, not PERMISSION_MISSING.
     */
    val state: HealthDataState
        get() =
            when {
                !consented -> HealthDataState.CONSENT_OFF
                !granted -> HealthDataState.PERMISSION_MISSING
                // A null snapshot counts as never seen, so READY needs one.
                !everSeen -> HealthDataState.NEVER_SEEN
                else -> HealthDataState.READY
            }

    val isReady: Boolean get() = state == HealthDataState.READY

    companion object {
        /** A status that is consented, granted and seen. */
        fun ready(type: HealthDataType) = HealthTypeStatus(type, consented = true, granted = true, everSeen = true)

        /** Builds the status from consent + granted permissions + the type's local snapshot. */
        fun of(
            type: HealthDataType,
            enabled: Set<HealthDataType>,
            granted: Set<String>,
            snapshot: HealthLocalSnapshot?,
        ) = HealthTypeStatus(
            type = type,
            consented = type in enabled,
            granted = type.permission in granted,
            everSeen = snapshot != null && !snapshot.neverSeen(type.name),
        )
    }
}

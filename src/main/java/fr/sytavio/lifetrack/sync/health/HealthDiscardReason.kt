package fr.sytavio.lifetrack.sync.health

import kotlinx.serialization.Serializable

/** Why records of a type were left out of (or changed in) a read. */
@Serializable
enum class HealthDiscardReason {
    NOT_A_NUMBER,
    OUT_OF_RANGE,
    NO_DURATION,
    PERMISSION_MISSING,
    CONSENT_OFF,
    READ_TRUNCATED,
    ENERGY_DERIVED_FROM_TOTAL,
    BASAL_METABOLISM_UNKNOWN,
}

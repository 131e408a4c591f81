package fr.sytavio.lifetrack.sync

import fr.sytavio.lifetrack.model.HealthMetric
import fr.sytavio.lifetrack.model.HealthRecordType

/**
 * The Health Connect data types this app reads, each with the permission needed to read it.
 * [sensitive] types are not enabled by default.
 */
enum class HealthDataType(
    val recordType: HealthRecordType,
    /** Set for data types whose records carry a single metric; null otherwise. */
    val metric: HealthMetric? = null,
    /** The Health Connect permission required to read this. */
    val permission: String,
    /** True for data that is not read unless enabled explicitly. */
    val sensitive: Boolean = false,
    /** Permissions requested alongside [permission]. */
    val optionalPermissions: Set<String> = emptySet(),
) {
    STEPS(HealthRecordType.STEPS, permission = "android.permission.health.READ_STEPS"),
    DISTANCE(HealthRecordType.DISTANCE, permission = "android.permission.health.READ_DISTANCE"),
    ACTIVE_CALORIES(
        HealthRecordType.ACTIVE_CALORIES,
        permission = "android.permission.health.READ_ACTIVE_CALORIES_BURNED",
    ),
    TOTAL_CALORIES(HealthRecordType.TOTAL_CALORIES, permission = "android.permission.health.READ_TOTAL_CALORIES_BURNED"),

    /** Same record type as [STEPS]. */
    FLOORS(
        HealthRecordType.STEPS,
        permission = "android.permission.health.READ_FLOORS_CLIMBED",
    ),
    ELEVATION(
        HealthRecordType.METRIC,
        metric = HealthMetric.ELEVATION_GAINED,
        permission = "android.permission.health.READ_ELEVATION_GAINED",
    ),
    EXERCISE_SESSION(
        HealthRecordType.EXERCISE_SESSION,
        permission = "android.permission.health.READ_EXERCISE",
        optionalPermissions =
            setOf(
                "android.permission.health.READ_HEART_RATE",
                "android.permission.health.READ_DISTANCE",
                "android.permission.health.READ_ACTIVE_CALORIES_BURNED",
            ),
    ),
    WEIGHT(HealthRecordType.WEIGHT, permission = "android.permission.health.READ_WEIGHT"),
    BODY_FAT(HealthRecordType.BODY_FAT, permission = "android.permission.health.READ_BODY_FAT"),
    LEAN_BODY_MASS(
        HealthRecordType.METRIC,
        metric = HealthMetric.LEAN_BODY_MASS,
        permission = "android.permission.health.READ_LEAN_BODY_MASS",
    ),
    BONE_MASS(
        HealthRecordType.METRIC,
        metric = HealthMetric.BONE_MASS,
        permission = "android.permission.health.READ_BONE_MASS",
    ),
    NUTRITION(HealthRecordType.NUTRITION, permission = "android.permission.health.READ_NUTRITION"),
    HYDRATION(HealthRecordType.HYDRATION, permission = "android.permission.health.READ_HYDRATION"),
    HEART_RATE(
        HealthRecordType.METRIC,
        metric = HealthMetric.HEART_RATE_AVG,
        permission = "android.permission.health.READ_HEART_RATE",
    ),
    RESTING_HEART_RATE(
        HealthRecordType.METRIC,
        metric = HealthMetric.HEART_RATE_RESTING,
        permission = "android.permission.health.READ_RESTING_HEART_RATE",
    ),
    HRV(
        HealthRecordType.METRIC,
        metric = HealthMetric.HRV_RMSSD,
        permission = "android.permission.health.READ_HEART_RATE_VARIABILITY",
    ),
    VO2_MAX(
        HealthRecordType.METRIC,
        metric = HealthMetric.VO2_MAX,
        permission = "android.permission.health.READ_VO2_MAX",
    ),
    SLEEP(HealthRecordType.SLEEP_SESSION, permission = "android.permission.health.READ_SLEEP"),
    SPO2(
        HealthRecordType.METRIC,
        metric = HealthMetric.SPO2,
        permission = "android.permission.health.READ_OXYGEN_SATURATION",
    ),
    RESPIRATORY_RATE(
        HealthRecordType.METRIC,
        metric = HealthMetric.RESPIRATORY_RATE,
        permission = "android.permission.health.READ_RESPIRATORY_RATE",
    ),
    BODY_TEMPERATURE(
        HealthRecordType.METRIC,
        metric = HealthMetric.BODY_TEMPERATURE,
        permission = "android.permission.health.READ_BODY_TEMPERATURE",
    ),

    /** Systolic only. */
    BLOOD_PRESSURE(
        HealthRecordType.METRIC,
        metric = HealthMetric.BLOOD_PRESSURE_SYSTOLIC,
        permission = "android.permission.health.READ_BLOOD_PRESSURE",
        sensitive = true,
    ),
    BLOOD_GLUCOSE(
        HealthRecordType.METRIC,
        metric = HealthMetric.BLOOD_GLUCOSE,
        permission = "android.permission.health.READ_BLOOD_GLUCOSE",
        sensitive = true,
    ),
    ;

    /** Every permission to request for this type: [permission] plus [optionalPermissions]. */
    val requestablePermissions: Set<String> get() = optionalPermissions + permission

    /** True when this type should be read by default — everything except [sensitive] ones. */
    val enabledByDefault: Boolean get() = !sensitive

    companion object {
        /** The out-of-the-box set: everything but the sensitive types. */
        val DEFAULT_ENABLED: Set<HealthDataType> = entries.filter { it.enabledByDefault }.toSet()

        /** The types flagged as [sensitive]. */
        val SENSITIVE: Set<HealthDataType> = entries.filter { it.sensitive }.toSet()

        fun of(recordType: HealthRecordType): Set<HealthDataType> = entries.filter { it.recordType == recordType }.toSet()

        /** Null-safe lookup by enum name. */
        fun fromName(value: String): HealthDataType? = entries.firstOrNull { it.name == value }
    }
}

package fr.sytavio.lifetrack.sync

import fr.sytavio.lifetrack.model.HealthRecordType

object HealthPermissions {
    /**
     * The constants are built from this prefix at compile time, so READ_STEPS is
     * "android.permission.health.READ_STEPS".
     */
    private const val PREFIX = "android.permission.health."

    const val READ_STEPS = PREFIX + "READ_STEPS"
    const val READ_DISTANCE = PREFIX + "READ_DISTANCE"
    const val READ_TOTAL_CALORIES_BURNED = PREFIX + "READ_TOTAL_CALORIES_BURNED"
    const val READ_ACTIVE_CALORIES_BURNED = PREFIX + "READ_ACTIVE_CALORIES_BURNED"
    const val READ_EXERCISE = PREFIX + "READ_EXERCISE"
    const val READ_HEART_RATE = PREFIX + "READ_HEART_RATE"
    const val READ_RESTING_HEART_RATE = PREFIX + "READ_RESTING_HEART_RATE"
    const val READ_HEART_RATE_VARIABILITY = PREFIX + "READ_HEART_RATE_VARIABILITY"
    const val READ_VO2_MAX = PREFIX + "READ_VO2_MAX"
    const val READ_OXYGEN_SATURATION = PREFIX + "READ_OXYGEN_SATURATION"
    const val READ_BLOOD_PRESSURE = PREFIX + "READ_BLOOD_PRESSURE"
    const val READ_RESPIRATORY_RATE = PREFIX + "READ_RESPIRATORY_RATE"
    const val READ_WEIGHT = PREFIX + "READ_WEIGHT"
    const val READ_LEAN_BODY_MASS = PREFIX + "READ_LEAN_BODY_MASS"
    const val READ_BODY_FAT = PREFIX + "READ_BODY_FAT"
    const val READ_BONE_MASS = PREFIX + "READ_BONE_MASS"
    const val READ_SLEEP = PREFIX + "READ_SLEEP"
    const val READ_BODY_TEMPERATURE = PREFIX + "READ_BODY_TEMPERATURE"
    const val READ_NUTRITION = PREFIX + "READ_NUTRITION"
    const val READ_HYDRATION = PREFIX + "READ_HYDRATION"
    const val READ_BLOOD_GLUCOSE = PREFIX + "READ_BLOOD_GLUCOSE"
    const val READ_FLOORS_CLIMBED = PREFIX + "READ_FLOORS_CLIMBED"
    const val READ_ELEVATION_GAINED = PREFIX + "READ_ELEVATION_GAINED"

    // Permissions de capacité (historique, arrière-plan), indépendantes des
    // familles de données.
    const val READ_HEALTH_DATA_HISTORY = PREFIX + "READ_HEALTH_DATA_HISTORY"
    /**
     * Capability permissions belong to no family, so requiredFor and readableTypes never look at
     * them.
     */
    const val READ_HEALTH_DATA_IN_BACKGROUND = PREFIX + "READ_HEALTH_DATA_IN_BACKGROUND"

    /** Permissions demandables de toutes les familles de données. */
    val DATA: Set<String> =
        HealthDataType.entries.flatMapTo(mutableSetOf()) { it.requestablePermissions }

    /** Permissions de capacité, demandées en plus des familles activées. */
    val CAPABILITY: Set<String> = setOf(READ_HEALTH_DATA_HISTORY, READ_HEALTH_DATA_IN_BACKGROUND)

    /** Toutes les permissions de lecture : données et capacités. */
    val ALL: Set<String> = DATA + CAPABILITY

    /** Permissions demandables des familles activées par défaut. */
    val DEFAULT_DATA: Set<String> =
        HealthDataType.DEFAULT_ENABLED.flatMapTo(mutableSetOf()) { it.requestablePermissions }

    /** Permissions à demander pour les familles activées, sans celles des
     *  familles désactivées, plus les permissions de capacité. */
    fun requestable(enabled: Set<HealthDataType>): Set<String> {
        // The main permission of each disabled family is subtracted from the enabled families'
        // permissions. An optional permission is dropped when it is also a disabled family's main
        // permission. CAPABILITY is added after the subtraction, so it is always returned, even
        // when enabled is empty.
        val disabled = (HealthDataType.entries - enabled).mapTo(mutableSetOf()) { it.permission }
        return enabled.flatMapTo(mutableSetOf()) { it.requestablePermissions } - disabled + CAPABILITY
    }

    /** Permissions que chaque type exige. Une famille n'est bloquée que si
     *  **toutes** ses permissions requises sont manquantes. */
    fun requiredFor(type: HealthRecordType): Set<String> =
        HealthDataType.of(type).mapTo(mutableSetOf()) { it.permission }

    /** Permissions optionnelles portées par le type, hors permissions
     *  requises. */
    fun optionalFor(type: HealthRecordType): Set<String> {
        val dt = HealthDataType.of(type)
        // A permission that is required by one family of the type and optional for another is
        // reported only by requiredFor.
        return dt.flatMap { it.optionalPermissions }.toSet() - requiredFor(type)
    }

    /** Familles de données lues effectivement possibles compte tenu des
     *  permissions accordées. Une famille n'est écartée que si toutes ses
     *  permissions requises manquent. */
    fun readableTypes(granted: Set<String>): Set<HealthRecordType> =
        HealthRecordType.entries.filterTo(mutableSetOf()) { type ->
            val required = requiredFor(type)
            // A type that maps to no family has an empty required set and is never readable.
            // Otherwise one granted permission is enough: required {A, B} with granted {B} keeps
            // the type.
            required.isNotEmpty() && required.any(granted::contains)
        }

    /** Familles dont la permission est accordée, parmi celles activées. */
    fun readableDataTypes(granted: Set<String>, enabled: Set<HealthDataType>): Set<HealthDataType> =
        enabled.filterTo(mutableSetOf()) { it.permission in granted }
}

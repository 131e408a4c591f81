package fr.sytavio.lifetrack.sync.health

import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import fr.sytavio.lifetrack.sync.HealthDataType

/**
 * The daily activity totals (steps, distanceMeters, activeKcal, totalKcal, floors). Each is null when
 * no value was reported.
 */
data class ActivityTotals(
    val steps: Long? = null,
    val distanceMeters: Double? = null,
    val activeKcal: Double? = null,
    val totalKcal: Double? = null,
    val floors: Double? = null,
    /** Package names of the Health Connect data origins that contributed to these totals. */
    val origins: List<String> = emptyList(),
) {
    /** Best-effort origin app (first contributing dataOrigin), if the aggregate reported any origin. */
    val originApp: String? get() = origins.firstOrNull()

    /** True when no metric carries a value. */
    val isEmpty: Boolean
        get() = steps == null && distanceMeters == null && activeKcal == null &&
            totalKcal == null && floors == null

    /** Whether [type] has a value in this aggregate. */
    fun has(type: HealthDataType): Boolean = when (type) {
        // Each activity type checks its own field, so a type mapped to a null field reports false;
        // any type outside the activity group takes the else branch and never has a value.
        HealthDataType.STEPS -> steps != null
        HealthDataType.DISTANCE -> distanceMeters != null
        HealthDataType.ACTIVE_CALORIES -> activeKcal != null
        HealthDataType.TOTAL_CALORIES -> totalKcal != null
        HealthDataType.FLOORS -> floors != null
        else -> false
    }

    /** Overlays [other]'s non-null metrics on this one, unioning origins. */
    fun mergedWith(other: ActivityTotals): ActivityTotals = ActivityTotals(
        steps = other.steps ?: steps,
        distanceMeters = other.distanceMeters ?: distanceMeters,
        activeKcal = other.activeKcal ?: activeKcal,
        totalKcal = other.totalKcal ?: totalKcal,
        floors = other.floors ?: floors,
        origins = (origins + other.origins).distinct().sorted(),
    )

    companion object {
        // All metrics null and no origins, so isEmpty is true. Merging with it keeps the other
        // side's values: steps 100 merged with EMPTY stays 100, and EMPTY merged with steps 100
        // gives 100.
        val EMPTY = ActivityTotals()

        /** Maps a Health Connect [AggregationResult] into totals, dropping non-finite values. */
        fun of(result: AggregationResult): ActivityTotals = ActivityTotals(
            steps = result[StepsRecord.COUNT_TOTAL],
            distanceMeters = result[DistanceRecord.DISTANCE_TOTAL]?.inMeters?.takeIf { it.isFinite() },
            activeKcal = result[ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL]?.inKilocalories?.takeIf { it.isFinite() },
            totalKcal = result[TotalCaloriesBurnedRecord.ENERGY_TOTAL]?.inKilocalories?.takeIf { it.isFinite() },
            floors = result[FloorsClimbedRecord.FLOORS_CLIMBED_TOTAL]?.takeIf { it.isFinite() },
            // Non-blank package names of the contributing dataOrigins, deduplicated and sorted.
            origins = result.dataOrigins.map { it.packageName }.filter { it.isNotBlank() }.distinct().sorted(),
        )
    }
}

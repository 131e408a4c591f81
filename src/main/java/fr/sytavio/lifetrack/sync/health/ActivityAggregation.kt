package fr.sytavio.lifetrack.sync.health

import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import fr.sytavio.lifetrack.sync.HealthDataType

/**
 * Aggregation group for the activity types: maps each activity [HealthDataType] to the Health Connect
 * aggregate metric that yields it, so several types can be requested in a single aggregate call.
 */
object ActivityAggregation {

    /** The activity metrics requested as Health Connect aggregates, in request order. */
    val METRICS: Map<HealthDataType, AggregateMetric<*>> = linkedMapOf(
        HealthDataType.STEPS to StepsRecord.COUNT_TOTAL,
        HealthDataType.DISTANCE to DistanceRecord.DISTANCE_TOTAL,
        HealthDataType.ACTIVE_CALORIES to ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL,
        HealthDataType.TOTAL_CALORIES to TotalCaloriesBurnedRecord.ENERGY_TOTAL,
        HealthDataType.FLOORS to FloorsClimbedRecord.FLOORS_CLIMBED_TOTAL,
    )

    /** The activity types this group can collect. */
    val TYPES: Set<HealthDataType> = METRICS.keys

    /** The metrics aggregated per session; [HealthDataType.FLOORS] is not among them. */
    val SESSION_METRICS: Map<HealthDataType, AggregateMetric<*>> = linkedMapOf(
        HealthDataType.DISTANCE to DistanceRecord.DISTANCE_TOTAL,
        HealthDataType.ACTIVE_CALORIES to ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL,
        HealthDataType.TOTAL_CALORIES to TotalCaloriesBurnedRecord.ENERGY_TOTAL,
        HealthDataType.STEPS to StepsRecord.COUNT_TOTAL,
    )

    /** The aggregate metrics to request in one call, limited to the enabled activity types. */
    fun metricsFor(active: Set<HealthDataType>): Set<AggregateMetric<*>> =
        METRICS.filterKeys { it in active }.values.toSet()

    /** The session metrics to request, limited to the enabled types. */
    fun sessionMetricsFor(active: Set<HealthDataType>): Set<AggregateMetric<*>> =
        SESSION_METRICS.filterKeys { it in active }.values.toSet()
}

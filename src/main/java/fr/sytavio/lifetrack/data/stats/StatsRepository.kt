/*
 * Declares suspending statistics queries, one per domain, and each wraps its result in DataResult;
 * every query except dashboard takes a StatsRange that sets the period covered.
 */
package fr.sytavio.lifetrack.data.stats

import fr.sytavio.lifetrack.data.DataResult

interface StatsRepository {
    suspend fun dashboard(): DataResult<DashboardKpis>

    suspend fun weight(range: StatsRange): DataResult<WeightStats>

    /** Stats d'activité sur l'intervalle. */
    suspend fun activity(range: StatsRange): DataResult<ActivityStats>

    suspend fun sleep(range: StatsRange): DataResult<SleepStats>
    suspend fun heartRate(range: StatsRange): DataResult<HeartRateStats>

    suspend fun nutrition(range: StatsRange): DataResult<NutritionStats>
}

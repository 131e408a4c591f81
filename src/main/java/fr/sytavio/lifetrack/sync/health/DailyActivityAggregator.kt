package fr.sytavio.lifetrack.sync.health

import fr.sytavio.lifetrack.model.DailyActivityPayload
import fr.sytavio.lifetrack.model.HealthRecordType
import fr.sytavio.lifetrack.model.HealthRecords
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.model.WireFormats
import java.time.LocalDate
import kotlin.math.roundToInt

/**
 * Collects the per-day [ActivityTotals] of each record family, then emits ONE daily `activity`
 * record per day on [build]. [add] MERGES into an existing day rather than overwriting, so
 * aggregating several queries over the same day never drops a family (see
 * [ActivityTotals.mergedWith]).
 *
 * Pure aggregation over in-memory maps. Empty totals are dropped at [add] time.
 */
class DailyActivityAggregator {
    /**
     * Insertion order never reaches the output, because build sorts by day.
     */
    private val buckets = linkedMapOf<LocalDate, ActivityTotals>()

    val isEmpty: Boolean get() = buckets.isEmpty()
    /**
     * A live view of the keys, so it reflects days added later.
     */
    val days: Set<LocalDate> get() = buckets.keys

    /**
     * Merges [totals] into the [day] bucket. Empty totals are ignored entirely and create no
     * bucket. Returns true when the day actually carried data.
     */
    fun add(day: LocalDate, totals: ActivityTotals): Boolean {
        // Checked before the map is touched, so an empty day creates no bucket, returns false and
        // leaves isEmpty true.
        if (totals.isEmpty) return false
        // Merging instead of assigning keeps the families from earlier adds for the same day. The
        // first totals for a day are stored as given.
        buckets[day] = buckets[day]?.mergedWith(totals) ?: totals
        return true
    }

    /**
     * Adds every day of [totals], returning how many carried data.
     */
    fun addAll(totals: Map<LocalDate, ActivityTotals>): Int =
        totals.entries.count { (day, value) -> add(day, value) }

    /** One record per day with data, chronologically. */
    fun build(): List<IngestRecordDto> =
        buckets.entries.sortedBy { it.key }.mapNotNull { (day, totals) ->
            buildDay(day, totals)
        }

    /** One daily activity record. */
    private fun buildDay(day: LocalDate, totals: ActivityTotals): IngestRecordDto? {
        val payload = DailyActivityPayload(
            WireFormats.day(day),
            totals.steps?.toInt(),
            totals.distanceMeters?.roundToInt(),
            totals.activeKcal?.let(HealthRecordMapper::round),
            totals.totalKcal?.let(HealthRecordMapper::round),
            null,
            totals.floors?.roundToInt(),
            totals.originApp,
        )
        // The wire `type` follows the highest-priority family that has a primary value in the
        // payload. Days with no such family contribute nothing.
        val type = PRIORITY.firstOrNull { payload.primaryValueFor(it) != null } ?: return null
        // The id depends only on the day, so rebuilding the same day always yields the same id.
        return HealthRecords.activity(type, payload, externalId(day))
    }

    companion object {
        /** Family priority, highest first: steps > distance > active > total energy. */
        private val PRIORITY = listOf(
            HealthRecordType.STEPS,
            HealthRecordType.DISTANCE,
            HealthRecordType.ACTIVE_CALORIES,
            HealthRecordType.TOTAL_CALORIES,
        )

        /**
         * Deterministic per-day dedup key (`hc-activity-<day>`).
         */
        fun externalId(day: LocalDate): String = "hc-activity-$day"
    }
}

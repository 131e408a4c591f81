package fr.sytavio.lifetrack.sync.health

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import fr.sytavio.lifetrack.model.lifeTrackJson
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * [HealthLocalStore] backed by a single JSON value in app-private
 * `SharedPreferences`.
 *
 * All mutations funnel through [update]; the snapshot is mirrored in memory so
 * reads never hit the disk once it has been loaded.
 */
class SharedPreferencesHealthLocalStore(
    context: Context,
) : HealthLocalStore, BasalMetabolismSink {

    private val preferences =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    // Guards both the mirrored snapshot and its persisted form.
    private val lock = Any()

    @Volatile
    private var cached: HealthLocalSnapshot? = null

    /**
     * The volatile mirror lets loaded reads skip the lock; the second check stops two threads from
     * both loading.
     */
    override fun read(): HealthLocalSnapshot =
        cached ?: synchronized(lock) { cached ?: load().also { cached = it } }

    override fun putDays(days: List<DailyHealthSummary>) {
        if (days.isEmpty()) return
        update { snapshot ->
            val byDay = snapshot.days.associateBy { it.day }.toMutableMap()
            for (newDay in days) {
                // An existing day is merged with the new one; otherwise the new one is taken as is.
                byDay[newDay.day] = byDay[newDay.day]?.mergedWith(newDay) ?: newDay
            }
            // Sorting before takeLast keeps the MAX_DAYS most recent days and drops the oldest, so
            // a backfill of old days can push nothing but itself out.
            snapshot.copy(days = byDay.values.sortedBy { it.day }.takeLast(MAX_DAYS))
        }
    }

    override fun putTrackedSignature(signature: String) {
        // An unchanged signature skips the write entirely.
        if (read().trackedSignature == signature) return
        update { it.copy(trackedSignature = signature) }
    }

    override fun putBasalMetabolism(kcalPerDay: Double?) {
        // Null, zero, negative, NaN and infinite values are ignored and keep the previous value.
        val value = kcalPerDay?.takeIf { it.isFinite() && it > 0 } ?: return
        if (read().bmrKcalPerDay == value) return
        update { it.copy(bmrKcalPerDay = value) }
    }

    override fun note(note: HealthReadNote) {
        // Newest note comes first, so the truncation discards the oldest ones.
        update { snapshot -> snapshot.copy(notes = (listOf(note) + snapshot.notes).take(MAX_NOTES)) }
    }

    override fun seen(dataType: String, atEpochMs: Long, count: Int) {
        // A zero or negative count leaves the last-seen time and count of that type untouched.
        if (count <= 0) return
        update { snapshot ->
            snapshot.copy(
                lastSeenEpochMs = snapshot.lastSeenEpochMs + (dataType to atEpochMs),
                lastCounts = snapshot.lastCounts + (dataType to count),
            )
        }
    }

    /** Drops the persisted snapshot and resets the mirror to an empty one. */
    override fun clear() {
        synchronized(lock) {
            preferences.edit().remove(KEY).apply()
            cached = HealthLocalSnapshot()
        }
    }

    private fun update(transform: (HealthLocalSnapshot) -> HealthLocalSnapshot) {
        synchronized(lock) {
            // An update before any read loads from disk first, so persisted data is never
            // overwritten by an empty snapshot.
            val transformed = transform(cached ?: load())
            cached = transformed
            runCatching {
                preferences.edit()
                    .putString(KEY, lifeTrackJson.encodeToString(transformed))
                    .apply()
            }.onFailure { error ->
                // The mirror keeps the data for this process; only the next cold
                // start would lose it.
                Log.w(TAG, "Could not persist the health snapshot", error)
            }
        }
    }

    private fun load(): HealthLocalSnapshot {
        // A non-string value under the key makes getString throw; it is treated as no snapshot.
        val raw = runCatching { preferences.getString(KEY, null) }.getOrNull()
            ?: return HealthLocalSnapshot()
        return runCatching { lifeTrackJson.decodeFromString<HealthLocalSnapshot>(raw) }
            .onFailure { Log.w(TAG, "Unreadable health snapshot, starting over", it) }
            .getOrDefault(HealthLocalSnapshot())
    }

    companion object {
        private const val TAG = "HealthLocalStore"

        private const val FILE = "lifetrack-health-local"

        private const val KEY = "snapshot"

        /** Number of most recent days kept in the snapshot. */
        const val MAX_DAYS = 120

        const val MAX_NOTES = 30
    }
}

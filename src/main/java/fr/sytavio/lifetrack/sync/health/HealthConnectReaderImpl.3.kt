package fr.sytavio.lifetrack.sync.health

import android.util.Log
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.request.ChangesTokenRequest
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.sync.HealthConnectReader
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.HealthReadResult
import java.time.Instant

class HealthConnectReaderImpl(
    /**
     * Local bookkeeping store. `null` disables local bookkeeping.
     */
    private val local: HealthLocalStore? = null,
) : HealthConnectReader {

    private companion object {
        const val TAG = "HealthConnectReader"

        // Bounds the number of sessions read per call; on overflow the
        // newest sessions win.
        const val SESSION_ENRICHMENT_CAP = 500
    }

    /**
     * Exercise sessions read for a window, newest first and capped. Each
     * session is enriched and mapped to a DTO; sessions whose enrichment
     * fails are logged and reported as discards instead of failing the read.
     */
    override suspend fun readSessions(from: Instant, to: Instant): List<IngestRecordDto> {
        val granted = grantedPermissions()
        val active = activeTypes(granted)
        if (HealthDataType.EXERCISE_SESSION !in active) return emptyList()
        // Clamp to the Health Connect history window.
        val effectiveFrom = clampToHistoryWindow(from, granted)
        // An empty or inverted window after clamping, such as from equal to to, reads nothing
        // rather than querying.
        if (!effectiveFrom.isBefore(to)) return emptyList()
        val tally = SessionEnergyTally()
        val discarded = mutableListOf<Throwable>()
        // Sorting by end time before take() makes the cap keep the newest sessions; older ones
        // beyond the cap are dropped without a discard note.
        val sessions = readAll(ExerciseSessionRecord::class, effectiveFrom, to)
            .records
            .sortedByDescending { it.endTime }
            .take(SESSION_ENRICHMENT_CAP)
        val dtos = ArrayList<IngestRecordDto>()
        for (session in sessions) {
            // A failing session is collected and skipped, so one bad session never drops the
            // others.
            val enriched = runCatching { enrich(session, active, tally) }.fold(
                onSuccess = { HealthRecordMapper.exerciseSession(session, it) },
                onFailure = {
                    discarded += it
                    null
                },
            )
            if (enriched != null) dtos += enriched
        }
        // Energy counts are reported even when every session failed enrichment.
        noteSessionEnergy(tally)
        if (discarded.isNotEmpty()) {
            // Log-only: failed sessions are reported as discards rather than
            // failing the whole read.
            Log.w(TAG, "${discarded.size} session(s) could not be enriched", discarded.first())
            noteDiscard(
                HealthDataType.EXERCISE_SESSION, HealthDiscardReason.READ_TRUNCATED,
                discarded.size, "enrichment failed during a repair",
            )
        }
        return dtos
    }

    /**
     * A changes token for the record types that are both granted and
     * enabled. The active-type signature it belongs to is stored locally.
     */
    override suspend fun changesToken(): String {
        val active = activeTypes(grantedPermissions())
        val trackedTypes = trackedTypesOf(active)
        if (trackedTypes.isEmpty()) {
            throw IllegalStateException("No Health Connect type is both granted and enabled")
        }
        val token = withReadRetry("getChangesToken") {
            getClient().getChangesToken(ChangesTokenRequest(trackedTypes))
        }
        // Record the active-type signature this token belongs to.
        local?.putTrackedSignature(signatureOf(active))
        return token
    }

    override suspend fun readChanges(changesToken: String): HealthReadResult =
        readChanges(changesToken, emptySet())

    private class SessionEnergyTally {
        var derived = 0
        var missingBasal = 0

        // An underived session counts as missing basal only when it has no kcal while the totals
        // do.
        fun add(energy: SessionEnergyResult, totals: ActivityTotals) {
            if (energy.isDerived) {
                derived++
            } else if (energy.kcal == null && totals.totalKcal != null) {
                missingBasal++
            }
        }
    }
}

/*
 * Lists the workouts the server flags as implausible for a period, and re-sends Health Connect
 * exercise sessions for that period so the server ingests them again. suspects makes one GET and
 * maps its JSON list to the model. repair reads the sessions once, splits them into batches, posts
 * each batch through send and adds up the per-batch reports with the plus operator. Network
 * failures go through toDataFailure, and bodies that cannot be decoded become PAYLOAD failures.
 */
package fr.sytavio.lifetrack.data.repair

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.data.toDataFailure
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.HealthConnectReader
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.builtins.ListSerializer

/**
 * Implémentation de [WorkoutRepairRepository] branchée sur le réseau et Health Connect.
 *
 * Elle lit les séances d'exercice dans Health Connect et les renvoie au serveur via
 * `/reingest`, découpées en lots de [MAX_RECORDS_PER_REQUEST]. Tous les aléas réseau
 * deviennent des [DataResult.Failure] typés.
 */
class DefaultWorkoutRepairRepository(
    private val api: LifeTrackApiClient,
    private val reader: HealthConnectReader,
    private val zone: ZoneId = ZoneId.systemDefault(),
) : WorkoutRepairRepository {

    override suspend fun suspects(
        period: RepairPeriod,
        today: LocalDate,
    ): DataResult<List<SuspectWorkout>> {
        // The range runs from the period's first day to today, both as ISO dates; for LAST_WEEK,
        // from is today minus six days, so seven days are covered.
        val query = mapOf(
            "from" to period.from(today).toString(),
            "to" to today.toString(),
        )
        return when (val result = api.get("/api/health/workouts/implausible", query, AuthMode.JWT_ONLY)) {
            is ApiResult.Failure -> result.toDataFailure()
            is ApiResult.Ok -> {
                // If the body is not a list of WorkoutSuspectDto, the whole answer is discarded
                // rather than partly used.
                val dtos = runCatching {
                    lifeTrackJson.decodeFromString(
                        ListSerializer(WorkoutSuspectDto.serializer()),
                        result.value,
                    )
                }.getOrElse {
                    return DataResult.Failure(SyncFailure.PAYLOAD, REPAIR_UNREADABLE)
                }
                // Entries whose start cannot be parsed are dropped, so the list may be shorter
                // than the server's.
                DataResult.Success(dtos.mapNotNull { it.toSuspect() })
            }
        }
    }

    override suspend fun repair(
        period: RepairPeriod,
        today: LocalDate,
    ): DataResult<RepairReport> {
        // Plage [from, to[ : du premier jour de la période jusqu'à la fin du jour courant inclus.
        val from = period.from(today).atStartOfDay(zone).toInstant()
        // The end is the start of tomorrow in zone and is exclusive, so all of today is read even
        // on a day whose length changes with daylight saving.
        val to = today.plusDays(1).atStartOfDay(zone).toInstant()

        // Any exception from the reader is reported as PERMISSION_DENIED, whatever its real cause;
        // a cancellation is not a read failure and goes on up.
        val records = runCatching { reader.readSessions(from, to) }
            .getOrElse {
                if (it is CancellationException) throw it
                return DataResult.Failure(SyncFailure.PERMISSION_DENIED, REPAIR_READ_FAILED)
            }
        // With no sessions, no request is sent.
        if (records.isEmpty()) return DataResult.Success(RepairReport.NOTHING_TO_SEND)

        var report = RepairReport(0, 0, 0, 0, 0, emptyList())
        // Batches go out in order: with 450 sessions this sends 200, then 200, then 50. The first
        // failing batch ends the repair with its failure, and the totals of batches already
        // accepted by the server are not returned.
        for (batch in records.chunked(MAX_RECORDS_PER_REQUEST)) {
            when (val send = send(batch)) {
                is DataResult.Failure -> return send
                is DataResult.Success -> report += send.value
            }
        }
        return DataResult.Success(report)
    }

    /** Renvoie un lot de séances au serveur. */
    private suspend fun send(batch: List<IngestRecordDto>): DataResult<RepairReport> {
        // Each record keeps only its data and externalId, and every batch carries the same source
        // tag.
        val body = lifeTrackJson.encodeToString(
            WorkoutReingestRequestDto.serializer(),
            WorkoutReingestRequestDto(
                "companion-app",
                batch.map { record ->
                    WorkoutReingestRecordDto(data = record.data, externalId = record.externalId)
                },
            ),
        )
        return when (val result = api.post("/api/health/workouts/reingest", body, AuthMode.JWT_ONLY)) {
            is ApiResult.Failure -> result.toDataFailure()
            is ApiResult.Ok -> {
                val response = runCatching {
                    lifeTrackJson.decodeFromString(
                        WorkoutReingestResponseDto.serializer(),
                        result.value,
                    )
                }.getOrElse {
                    return DataResult.Failure(SyncFailure.PAYLOAD, REPAIR_UNREADABLE)
                }
                // A decode failure here also ends the whole repair, through the loop in repair.
                DataResult.Success(response.toReport())
            }
        }
    }

    // ─── Mapping DTO → modèle ────────────────────────────────────────────

    private fun WorkoutSuspectDto.toSuspect(): SuspectWorkout? {
        // A suspect whose start cannot be parsed yields null and is left out by suspects.
        val start = parseInstantLenient(startedAt) ?: return null
        return SuspectWorkout(
            id = id,
            externalId = externalId,
            source = source,
            startedAt = start,
            duration = Duration.ofSeconds(durationS.coerceAtLeast(0)),
            sportType = sportType,
            sportLabel = sportLabel?.trim()?.takeIf { it.isNotBlank() },
            kcal = kcal,
            kcalPerMin = kcalPerMin,
            expectedMinKcal = expectedMinKcal,
            reason = reason,
        )
    }

    /**
     * errors counts the errors list, while the messages come from results, so the two figures can
     * differ.
     */
    private fun WorkoutReingestResponseDto.toReport(): RepairReport = RepairReport(
        sent = received,
        inserted = inserted,
        updated = updated,
        duplicates = duplicates,
        errors = errors.size,
        // Le récapitulatif ne garde qu'un extrait : dédoublonné et tronqué.
        errorMessages = results
            .mapNotNull { it.message?.trim()?.takeIf { text -> text.isNotEmpty() } }
            .distinct()
            .take(MAX_REPORTED_ERRORS),
    )

    /**
     * Counts are added. Messages are joined and cut to MAX_REPORTED_ERRORS, so messages from
     * earlier batches take priority, and repeats across batches are not removed.
     */
    private operator fun RepairReport.plus(other: RepairReport): RepairReport = RepairReport(
        sent = sent + other.sent,
        inserted = inserted + other.inserted,
        updated = updated + other.updated,
        duplicates = duplicates + other.duplicates,
        errors = errors + other.errors,
        errorMessages = (errorMessages + other.errorMessages).take(MAX_REPORTED_ERRORS),
    )

    private companion object {
        // Upper bound on sessions per reingest request, so a repair sends ceil(n / 200) requests.
        const val MAX_RECORDS_PER_REQUEST = 200

        const val MAX_REPORTED_ERRORS = 3

        const val REPAIR_READ_FAILED =
            "Health Connect n'a pas pu être lu. Vérifie l'autorisation « Exercice »."
        const val REPAIR_UNREADABLE = "Le serveur a répondu dans un format inattendu."
    }
}

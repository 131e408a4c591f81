package fr.sytavio.lifetrack.sync

import fr.sytavio.lifetrack.model.IngestRecordDto
import java.time.Instant
import java.time.LocalDate

/** Reads Health Connect into the normalized DTOs. */
interface HealthConnectReader {
    val requiredPermissions: Set<String>

    fun availability(): HealthConnectAvailability

    suspend fun grantedPermissions(): Set<String>

    /** Bounded read over [from, to). */
    suspend fun readWindow(
        from: Instant,
        to: Instant,
    ): HealthReadResult

    /** Raw sessions in the bounded window [from, to). */
    suspend fun readSessions(
        from: Instant,
        to: Instant,
    ): List<IngestRecordDto>

    /** A changes token to pass to [readChanges] later. */
    suspend fun changesToken(): String

    /** What changed since [token]. */
    suspend fun readChanges(
        token: String,
    ): HealthReadResult

    /** What changed since [token]; the default implementation ignores [alsoReaggregate]. */
    suspend fun readChanges(
        token: String,
        alsoReaggregate: Set<LocalDate>,
    ): HealthReadResult = readChanges(token)
}

package fr.sytavio.lifetrack.sync

import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.model.IngestResponseDto
import java.time.LocalDate

/** Client d'ingestion vers le backend. */
interface IngestApiClient {
    /**
     * Errors come back as ApiResult.Failure rather than exceptions. Implementations that do not
     * override activityStale always fail with UNKNOWN.
     */
    suspend fun ingestHealth(
        configuration: SyncConfiguration,
        records: List<IngestRecordDto>,
    ): ApiResult<IngestResponseDto>

    /** Sonde le backend (≠ santé Health Connect). */
    suspend fun ping(configuration: SyncConfiguration): ApiResult<Unit>

    /** Dates de la fenêtre des [windowDays] derniers jours signalées par le
     *  backend. Défaut : échec inconnu. */
    suspend fun activityStale(
        configuration: SyncConfiguration,
        windowDays: Int,
    ): ApiResult<List<LocalDate>> = ApiResult.Failure(SyncFailure.UNKNOWN)
}

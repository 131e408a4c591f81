package fr.sytavio.lifetrack.model

/**
 * HTTP-level constants of the device key + ingest API. This file only names what the client
 * must send.
 */
object IngestApi {

    /**
     * Ingest endpoint. Each request to it carries at most [MAX_RECORDS_PER_REQUEST] records.
     */
    const val PATH = "/api/ingest/health"

    /** Public health probe endpoint. */
    const val HEALTHZ_PATH = "/api/healthz"

    /**
     * Name of the header that carries the device key on each ingest request.
     */
    const val API_KEY_HEADER = "X-API-Key"

    /** Raw device keys always carry this prefix. */
    const val DEVICE_KEY_PREFIX = "ltk_"

    /** The scope a companion app needs. */
    const val REQUIRED_SCOPE = "ingest:health"

    /** Maximum number of `records` per request — batch accordingly. */
    const val MAX_RECORDS_PER_REQUEST = 1000

    /** The `source` stamp this app writes on every ingested record. */
    const val SOURCE = "companion-app"

    /** Endpoint used to check whether a daily activity total has gone stale. */
    const val ACTIVITY_STALE_PATH = "/api/health/activity/stale"

    /** The ingest protocol's backfill window, in days. */
    const val REAGGREGATION_WINDOW_DAYS = 7
}

/*
 * Reads return DataResult while every write (start, finish, abandon and the three set edits)
 * returns LiveWrite, so callers handle the two through distinct result types.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.DataResult

interface TrainingLiveRepository {
    /** La séance en cours, ou null. */
    suspend fun screen(): DataResult<LiveScreen>

    /** Les séances démarrables. */
    suspend fun startable(): DataResult<List<LiveStartable>>

    /**
     * replace and mode default to false and FULL, so start(sessionId) alone asks for a full
     * session without the replace flag.
     */
    suspend fun start(
        sessionId: Long,
        replace: Boolean = false,
        mode: LiveSessionMode = LiveSessionMode.FULL,
    ): LiveWrite<LiveScreen>

    suspend fun finish(): LiveWrite<LiveCloseReport>

    suspend fun abandon(): LiveWrite<LiveCloseReport>

    /** Saisit une série. */
    suspend fun logSet(draft: SetDraft): LiveWrite<LiveScreen>

    suspend fun updateSet(setId: Long, draft: SetDraft): LiveWrite<LiveScreen>

    suspend fun deleteSet(setId: Long): LiveWrite<LiveScreen>
}

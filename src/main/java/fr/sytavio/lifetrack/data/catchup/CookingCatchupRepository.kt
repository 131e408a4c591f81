package fr.sytavio.lifetrack.data.catchup

import fr.sytavio.lifetrack.data.DataResult

/**
 * apply reports through CatchupOutcome, while the other calls wrap their results in DataResult;
 * candidates leaves out settled items by default.
 */
interface CookingCatchupRepository {

    /** Aliments candidats au rattrapage. */
    suspend fun candidates(includeSettled: Boolean = false): DataResult<List<CatchupCandidate>>

    /** Applique la correction à l'aliment [foodItemId]. */
    suspend fun apply(foodItemId: Long, request: CatchupRequest): CatchupOutcome

    /** Annule un run. */
    suspend fun undo(runId: Long): DataResult<CatchupUndo>

    /** Runs de rattrapage. */
    suspend fun runs(): DataResult<List<CatchupRun>>
}

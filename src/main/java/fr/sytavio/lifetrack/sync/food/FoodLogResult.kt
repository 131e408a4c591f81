package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.sync.SyncFailure

/**
 * Outcome of a food log; on success it carries an entry identifier and a computed calorie total.
 */
sealed interface FoodLogResult {

    /** Accepted: [entryId] is the server id, [kcal] the entry total. */
    data class Sent(val entryId: Long?, val kcal: Double) : FoodLogResult

    /** Not sent now, queued for [reason]; [pending] is the queue count. */
    data class Queued(val reason: SyncFailure, val pending: Int) : FoodLogResult

    /** Failed for [failure], with the server's message when there was one. */
    data class Failed(val failure: SyncFailure, val serverMessage: String? = null) : FoodLogResult
}

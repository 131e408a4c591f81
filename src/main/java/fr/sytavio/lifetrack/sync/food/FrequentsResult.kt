/*
 * The outcome of loading frequent foods: the list, or a sync failure with an optional server
 * message.
 */
package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.sync.SyncFailure

sealed interface FrequentsResult {
    data class Loaded(val foods: List<FrequentFood>) : FrequentsResult
    data class Failed(val failure: SyncFailure, val serverMessage: String? = null) : FrequentsResult
}

package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.sync.SyncFailure

/** Outcome of reading the whole portions list. */
sealed interface PortionsResult {
    /**
     * A null created means the result says nothing about whether the list was first saved or
     * updated.
     */
    data class Loaded(val block: FoodPortionsBlock, val created: Boolean? = null) : PortionsResult
    data class Failed(val failure: SyncFailure, val serverMessage: String? = null) : PortionsResult
}

package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.sync.SyncFailure

/** Outcome of saving a cooking declaration. */
sealed interface CookingResult {
    data class Saved(val cooking: Cooking) : CookingResult
    /**
     * serverMessage defaults to null, so failures can be reported without server text.
     */
    data class Failed(val failure: SyncFailure, val serverMessage: String? = null) : CookingResult
}

package fr.sytavio.lifetrack.data.foods

import fr.sytavio.lifetrack.sync.SyncFailure

/**
 * Result of [FoodsRepository.deleteCustomProduct]. Sealed so the UI branches explicitly:
 * a custom food still referenced by meal entries comes back as [StillUsed], and the caller
 * may re-call with `detach = true`.
 */
sealed interface FoodDeletion {

    /** Deleted. [detachedEntries] meal entries lost their link (0 when none was used). */
    data class Done(val detachedEntries: Int = 0) : FoodDeletion

    /** Refused because [linkedEntries] meal entries still use the food. */
    data class StillUsed(val linkedEntries: Int) : FoodDeletion

    /**
     * The deletion did not complete. [failure] gives the sync failure kind and [message] its text;
     * neither [Done] nor [StillUsed] applies.
     */
    data class Failed(
        val failure: SyncFailure,
        val message: String,
    ) : FoodDeletion
}

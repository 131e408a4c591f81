package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.sync.SyncFailure

/**
 * Résultat de la suppression d'un produit perso.
 */
sealed interface CustomProductDeletion {
    /** Produit supprimé ; [detachedEntries] = nombre d'encarts détachés. */
    data class Deleted(val detachedEntries: Int = 0) : CustomProductDeletion

    /**
     * Le produit est encore utilisé par [linkedEntries] encarts.
     */
    data class StillUsed(val linkedEntries: Int, val serverMessage: String? = null) : CustomProductDeletion

    /** Échec de la suppression, avec la cause [failure]. */
    data class Failed(val failure: SyncFailure, val serverMessage: String? = null) : CustomProductDeletion
}

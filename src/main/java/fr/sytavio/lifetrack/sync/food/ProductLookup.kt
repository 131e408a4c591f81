package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.sync.SyncFailure

/**
 * Tri-state outcome of a barcode lookup.
 *
 * - [Found]  : the barcode is known; [product] carries the information held for it.
 * - [Unknown]: the lookup ran and the barcode has never been seen — not an error.
 * - [Failed] : the lookup could not be completed; [failure] classifies why.
 */
sealed interface ProductLookup {
    data class Found(val product: FoodProduct) : ProductLookup
    /**
     * The looked-up barcode travels with the result, so a caller can act on it without keeping the
     * original request.
     */
    data class Unknown(val barcode: String) : ProductLookup
    data class Failed(val failure: SyncFailure, val serverMessage: String? = null) : ProductLookup
}

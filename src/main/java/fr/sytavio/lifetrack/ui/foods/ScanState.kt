package fr.sytavio.lifetrack.ui.foods

/**
 * Resolving and Failed keep the barcode that was read.
 */
sealed interface ScanState {
    /** Looking for a code. */
    data object Scanning : ScanState

    /** A code was read; the lookup is in flight. */
    data class Resolving(val barcode: String) : ScanState

    /** Read or lookup failed. */
    data class Failed(val barcode: String, val message: String) : ScanState
}

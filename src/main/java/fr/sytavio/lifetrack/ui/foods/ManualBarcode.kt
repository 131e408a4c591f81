package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.sync.food.BarcodeNormalizer

/**
 * A barcode keyed in by hand rather than scanned.
 */
public data class ManualBarcode(
  val text: String = "",
) {
  /** What was keyed, with every non-digit stripped. */
  public val digits: String get() = text.filter { it.isDigit() }

  /** Whether the digits look like a complete barcode. */
  public val isSubmittable: Boolean get() = BarcodeNormalizer.looksComplete(digits)

  /**
   * A complete-looking code that still fails normalisation, i.e. one that was most likely
   * mistyped.
   */
  public val hasBadCheckDigit: Boolean get() = isSubmittable && BarcodeNormalizer.normalize(digits) == null
}

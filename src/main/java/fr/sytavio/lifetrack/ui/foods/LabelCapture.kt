package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.sync.food.ocr.LabelReading

/**
 * The capture flow, modelled so every state the sheet can be in is one case.
 */
sealed interface LabelCapture {
  /**
   * Payload-free states are data objects: one instance each, with equality and a readable
   * toString.
   */
  data object Framing : LabelCapture
  data object Reading : LabelCapture

  /** A reading came back; [photoPath] may be null. */
  data class ChooseColumn(
    val reading: LabelReading,
    val photoPath: String?,
  ) : LabelCapture

  data class Failed(val reason: LabelFailure) : LabelCapture
}

package fr.sytavio.lifetrack.ui.foods

/**
 * Why a capture came to nothing, kept as a reason so the screen words it.
 */
enum class LabelFailure {
  /** Nothing usable was recognised on the label. */
  NOTHING_RECOGNISED,

  /** The camera produced no photo. */
  CAMERA,
}

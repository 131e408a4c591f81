package fr.sytavio.lifetrack.ui.foods

/**
 * The ways a reading can be less than clean, as reasons.
 */
enum class LabelNote {
  /** The energy value was derived from kilojoules. */
  ENERGY_FROM_KILOJOULES,

  /** The label has no per-100 column, only per-serving ones. */
  PER_SERVING_ONLY,

  /** Only some values were picked up. */
  PARTIAL,
}

package fr.sytavio.lifetrack.data.recipes

/**
 * The fruit/vegetable/legume proportion of a recipe.
 *
 * [percent] is the single figure to show, or null when nothing is knowable. [source] (see
 * [SOURCE_DERIVED] …) says which path produced it, and the nullable fields expose the details behind it.
 */
data class RecipeFvl(
  val percent: Double?,
  /** `derived` | `declared` | `unknown`. */
  val source: String,
  val derivedPercent: Double?,
  val declaredPercent: Double?,
  val fvlWeightG: Double?,
  val basisWeightG: Double?,
  /** `ingredients` | `finished_dish` | null. */
  val basis: String?,
  val label: String?,
  val basisNote: String?,
  val unclassifiedWeightG: Double?,
  val coverageNote: String?,
  val notice: String?,
) {
  /**
   * Flags compare the raw source string, so any other value leaves all three false unless percent
   * is null.
   */
  val isDerived: Boolean get() = source == SOURCE_DERIVED
  val isDeclared: Boolean get() = source == SOURCE_DECLARED
  /**
   * A null percent counts as unknown even when source names a path, so this can overlap isDerived
   * or isDeclared.
   */
  val isUnknown: Boolean get() = source == SOURCE_UNKNOWN || percent == null

  /**
   * True when the source is declared, both figures are knowable and they diverge by [DIVERGENCE]
   * points or more.
   */
  val contradictsIngredients: Boolean
    get() = isDeclared &&
      derivedPercent != null && declaredPercent != null &&
      kotlin.math.abs(derivedPercent - declaredPercent) >= DIVERGENCE

  /**
   * The divergence check is inclusive: derived 60 and declared 55 differ by exactly 5.0, so they
   * contradict.
   */
  companion object {
    /** Percentage points at which a declared figure diverges from the ingredients. */
    const val DIVERGENCE = 5.0
    const val SOURCE_DERIVED = "derived"
    const val SOURCE_DECLARED = "declared"
    const val SOURCE_UNKNOWN = "unknown"
    const val BASIS_INGREDIENTS = "ingredients"
    const val BASIS_FINISHED_DISH = "finished_dish"
  }
}

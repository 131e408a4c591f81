package fr.sytavio.lifetrack.ui.settings

import fr.sytavio.lifetrack.data.calorierange.CalorieRangeSettings
import kotlin.math.roundToInt
import kotlin.ranges.IntRange

/** État de l'écran de réglage de la plage de calories. */
data class CalorieRangeUiState(
  val loading: Boolean = true,
  val settings: CalorieRangeSettings = CalorieRangeSettings.UNKNOWN,
  /** Brouillon de précision en cours de réglage (slider), non encore enregistré. */
  val draftPrecisionPct: Double? = null,
  val saving: Boolean = false,
  val error: String? = null,
) {
  /** Précision affichée : le brouillon s'il y en a un, sinon celle enregistrée. */
  val precisionPct: Double
    get() = draftPrecisionPct ?: settings.precisionPct

  /**
   * False with no draft, or when the draft equals the saved value. The Double comparison is exact,
   * so any difference at all marks the state dirty.
   */
  val isDirty: Boolean
    get() = draftPrecisionPct != null && draftPrecisionPct != settings.precisionPct

  /** Objectif utilisé pour l'aperçu, en kcal. */
  val targetKcal: Double?
    get() = settings.previewTargetKcal

  /** Plage verte de l'échelle pour la précision affichée (kcal entiers). */
  val greenBandPreview: IntRange?
    get() = settings.previewFor(precisionPct)?.greenBand

  /**
   * Demi-largeur de la bande, brute puis après plancher, en kcal arrondis ;
   * null quand le plancher n'est pas appliqué.
   */
  val clampedHalfWidthKcal: Pair<Int, Int>?
    get() {
      // Also null when no preview exists for the displayed precision.
      val preview = settings.previewFor(precisionPct)?.takeIf { it.floorApplied } ?: return null
      // For example, a raw 12.4 and a floored 50.0 give (12, 50).
      return preview.halfWidthRawKcal.roundToInt() to preview.halfWidthKcal.roundToInt()
    }
}

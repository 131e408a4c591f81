package fr.sytavio.lifetrack.ui.measure

import fr.sytavio.lifetrack.sync.food.FoodPortionsBlock
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.sync.food.MeasureDeclaration
import fr.sytavio.lifetrack.sync.food.MeasureProblem
import fr.sytavio.lifetrack.sync.food.MeasuredPortion
import kotlin.math.floor

/**
 * Everything the Measure screen shows, as one immutable value.
 *
 * The fields the user types are [name], a [count] of whole units and the [totalG] they add up to,
 * or a [weightG] for something with no countable parts. [mode] only says which of the two the form
 * is using; both survive a flip.
 *
 * The maths does not live here. The form declares a measure through [MeasureDeclaration], so how a
 * count and a total become a weight has one implementation, and the screen's preview is computed by
 * that same declaration.
 *
 * [block] holds the saved portions; while it is null there are none to show.
 */
data class MeasureForm(
  val foodItemId: Long,
  val productName: String,
  /** The product's base unit. */
  val baseUnit: FoodUnit = FoodUnit.GRAM,
  val name: String = "",
  val mode: Mode = Mode.MEASURE,
  /** Whole units, free text the way the field is: `"3"`, `"3,"`, blank. */
  val count: String = "",
  /** Their combined gram weight. "50" for three cookies weighed in one pile; blank when only a weight was typed. */
  val totalG: String = "",
  /** Only in [Mode.WEIGHT]. */
  val weightG: String = "",
  val block: FoodPortionsBlock? = null,
  val loading: Boolean = false,
  val submitting: Boolean = false,
  /** Id of a measure whose delete is in flight, so its row can show it is busy without locking the rest. */
  val removing: Long? = null,
  /** Why loading failed, as text ready to show. */
  val loadError: String? = null,
) {
  /** [count] as a whole number of individual parts: three → 3. `3.5` is not a count, it is a weight. */
  private val parsedCount: Int?
    get() = count.whole()

  /** [totalG] as the combined gram weight of [parsedCount] parts; "50" for three cookies is 50 g. */
  private val parsedTotal: Double?
    get() = totalG.decimal()

  private val parsedWeight: Double?
    get() = weightG.decimal()

  /** Saved measures from [block]. Empty while there is no block. */
  val measures: List<MeasuredPortion>
    get() = block?.portions ?: emptyList()

  /** Genuinely nothing: not loading, no error, and no measures for this product. */
  val isEmpty: Boolean
    get() = !loading && loadError == null && measures.isEmpty()

  /**
   * What this form describes, as a [MeasureDeclaration]. One `when`: a mode added later
   * cannot forget to say which number it means.
   */
  fun toDeclaration(): MeasureDeclaration = when (mode) {
    // The weight tab's fields mean a weight and nothing else, whatever was left in the other tab's.
    Mode.WEIGHT -> MeasureDeclaration(name, weightG = parsedWeight)
    // Count and total are passed as typed; the declaration decides whether they resolve.
    Mode.MEASURE -> MeasureDeclaration(name, count = parsedCount, totalWeightG = parsedTotal)
  }

  /** What the declaration resolves to, on screen as you type. */
  val previewWeight: Double?
    get() = toDeclaration().resolvedWeight

  /**
   * What is wrong with what is typed, except while the form is wholly blank, where an error on a
   * field nobody has touched yet would only be noise.
   *
   * Delegates to [MeasureDeclaration.problem] instead of re-deriving it, so there is one rule about
   * which pairs of fields are valid.
   */
  val problem: MeasureProblem?
    get() {
      // While every field is blank no problem is reported, even though the declaration would call
      // it NOTHING.
      if (isPristine) return null
      val problem = toDeclaration().problem() ?: return null
      // Having entered nothing is not shown as an error; [canSubmit] already keeps the form from saving.
      return if (problem == MeasureProblem.NOTHING) null else problem
    }

  /** The screen is wholly blank: every field is still what it was opened with. */
  private val isPristine: Boolean
    get() = name.isBlank() && count.isBlank() && totalG.isBlank() && weightG.isBlank()

  /**
   * Checks the declaration's problem directly, not [problem], so a blank or NOTHING form still
   * cannot be saved even though no error shows.
   */
  val canSubmit: Boolean
    get() = !submitting && name.isNotBlank() && toDeclaration().problem() == null

  /** The form once a measure has been taken: the inputs cleared, the new block in hand. */
  fun cleared(block: FoodPortionsBlock): MeasureForm =
    copy(name = "", count = "", totalG = "", weightG = "", block = block, loading = false, submitting = false, loadError = null)

  /** Drops one saved portion from what is on screen and clears the pending delete. */
  fun without(portionId: Long): MeasureForm {
    // With no block there is nothing to filter, but the pending delete is still cleared.
    val current = block ?: return copy(removing = null)
    // An id that is not in the list leaves the portions unchanged; every portion with that id is
    // dropped.
    return copy(block = current.copy(portions = current.portions.filterNot { it.id == portionId }), removing = null)
  }

  /** Which input the form is using: a count with its total, or a single weight. */
  enum class Mode { MEASURE, WEIGHT }

  companion object {
    /**
     * Opens as loading, so [isEmpty] stays false until the first block or error arrives.
     */
    fun of(foodItemId: Long, productName: String, baseUnit: FoodUnit): MeasureForm =
      MeasureForm(foodItemId, productName, baseUnit, loading = true)

    private fun String.decimal(): Double? {
      // A comma is read as the decimal point and spaces are dropped, so "1,5" gives 1.5 and a
      // typed "3," becomes "3.", which parses as 3.0.
      val clean = trim().replace(',', '.').replace(" ", "").replace(" ", "")
      if (clean.isEmpty()) return null
      // Text that is not a number, such as "1,2,3", gives null; NaN, infinities and overflows like
      // "1e400" are rejected too.
      return clean.toDoubleOrNull()?.takeIf { it.isFinite() }
    }

    /** A finite whole number within the Int range; anything else is `null`. */
    private fun String.whole(): Int? {
      val value = decimal() ?: return null
      // "3.0" counts as 3 but "3.5" is null; the range check keeps toInt from clamping a huge
      // value.
      if (value != floor(value) || value < Int.MIN_VALUE || value > Int.MAX_VALUE) return null
      return value.toInt()
    }
  }
}

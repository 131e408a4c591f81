package fr.sytavio.lifetrack.sync.food

import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * A measurement as declared, before anything is stored: a name and either a
 * direct weight or a count weighed together with its total weight.
 */
data class MeasureDeclaration(
    val name: String,
    /** Direct declaration: "set of scrambled eggs — 130 g". */
    val weightG: Double? = null,
    /**
     * Component declaration: "20 crackers — 60 g". The weight is derived by
     * [resolvedWeight] and the count is kept.
     */
    val count: Int? = null,
    val totalWeightG: Double? = null
) {
    /** The name with whitespace runs collapsed to single spaces and the ends dropped. */
    val trimmedName: String
        get() = name.split(WHITESPACE).filter { it.isNotEmpty() }.joinToString(" ")

    /**
     * The one weight this measurement describes. The component form divides the
     * total by the count; either way the weight is rounded to a tenth of a gram.
     * Null when no weight can be produced or it falls outside
     * [MIN_WEIGHT]..[MAX_WEIGHT].
     */
    val resolvedWeight: Double?
        get() {
            val raw = when {
                // A count with its total takes precedence over weightG, e.g. 20 crackers at 60 g
                // gives 3.0.
                count != null && totalWeightG != null -> if (count > 0) totalWeightG / count else null
                else -> weightG
            } ?: return null
            // Rejects NaN and infinities. NaN fails every comparison, and roundToLong throws on
            // it.
            if (!(abs(raw) <= Double.MAX_VALUE)) return null
            // 200 g over 3 gives 66.666…, then 666.67 tenths, rounded to 667, then 66.7.
            val tenths = (raw * TENTHS).roundToLong() / TENTHS
            return tenths.takeIf { it >= MIN_WEIGHT && it <= MAX_WEIGHT }
        }

    /**
     * Why this measurement cannot be kept, or null when it can. The checks run
     * in a fixed order and the first one that fails is returned.
     */
    fun problem(): MeasureProblem? {
        // Length limits apply to the collapsed name, so "  two   words " counts as 9 characters.
        val clean = trimmedName
        if (clean.isEmpty()) return MeasureProblem.NO_NAME
        if (clean.length > MAX_NAME_LENGTH) return MeasureProblem.NAME_TOO_LONG
        val hasCount = count != null
        val hasTotal = totalWeightG != null
        // Running this before the form checks means every later count-and-total test sees both
        // values present or both absent.
        if (hasCount != hasTotal) return MeasureProblem.HALF_MEASUREMENT
        val bothForms = count != null && totalWeightG != null && weightG != null
        if (bothForms) return MeasureProblem.BOTH_FORMS
        val neither = count == null && totalWeightG == null && weightG == null
        if (neither) return MeasureProblem.NOTHING
        // Reached only when some form exists, so a missing count and total here imply weightG is
        // set and the !! below cannot throw.
        val directOnly = count == null && totalWeightG == null
        if (count != null && count <= 0) return MeasureProblem.NOT_POSITIVE
        if (totalWeightG != null && totalWeightG <= 0.0) return MeasureProblem.NOT_POSITIVE
        if (directOnly && weightG!! <= 0.0) return MeasureProblem.NOT_POSITIVE
        if (count != null && count > MAX_COUNT) return MeasureProblem.TOO_MANY
        // Runs last, so OUT_OF_RANGE only covers sign and count checks that passed: 1000 crackers
        // at 30 g resolve to 0.03, round to 0.0 and land here.
        if (resolvedWeight == null) return MeasureProblem.OUT_OF_RANGE
        return null
    }

    companion object {
        private val WHITESPACE = Regex("\\s+")
        const val MAX_COUNT = 1000
        const val MAX_NAME_LENGTH = 40
        const val MAX_WEIGHT = 5000.0
        const val MIN_WEIGHT = 0.1
        private const val TENTHS = 10.0
    }
}

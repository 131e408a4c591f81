/*
 * Usage counters and last-use values whose defaults (zero count, all nulls) describe an unused
 * state.
 */
package fr.sytavio.lifetrack.data.recipes

import java.time.Instant

data class RecipeUsage(
    val useCount: Int = 0,
    val lastUsedAt: Instant? = null,
    val lastBatchScale: Double? = null,
    val lastBatchWeightG: Double? = null,
    val lastServedG: Double? = null,
) {
    /**
     * Depends only on useCount, so a positive count reads as used even if the other fields are
     * null.
     */
    val hasBeenUsed: Boolean
        get() = useCount > 0

    companion object {
        /**
         * Built from all defaults, so hasBeenUsed is false for it.
         */
        val NONE = RecipeUsage()
    }
}

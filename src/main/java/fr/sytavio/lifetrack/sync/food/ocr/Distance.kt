package fr.sytavio.lifetrack.sync.food.ocr

import kotlin.math.abs

object Distance {
    /**
     * Whether [candidate] is [keyword] with at most one insertion, deletion or
     * substitution.
     */
    fun isWithinOne(candidate: String, keyword: String): Boolean {
        // Short words are never corrected: "por" must not become "par".
        if (candidate.length < MIN_CANDIDATE) return false
        // A length gap of two or more already needs two edits.
        if (abs(candidate.length - keyword.length) > 1) return false

        var i = 0
        var j = 0
        var edits = 0
        while (i < candidate.length && j < keyword.length) {
            if (candidate[i] == keyword[j]) {
                i++
                j++
                continue
            }
            edits++
            if (edits > 1) return false
            when {
                // When lengths differ, a mismatch can only be an extra character in the longer
                // word. When they are equal, it is a substitution.
                candidate.length > keyword.length -> i++
                candidate.length < keyword.length -> j++
                else -> {
                    i++
                    j++
                }
            }
        }
        // Leftover trailing characters count as edits. "parts" against "part" ends with one
        // unmatched character, so it passes.
        return edits + (candidate.length - i) + (keyword.length - j) <= 1
    }

    private const val MIN_CANDIDATE = 4
}

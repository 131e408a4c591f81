/*
 * Finds nutrition-table column captions in one line of text: per-100 bases, serving captions with
 * an optional portion weight, and reference-intake markers. extract splits the line into
 * space-separated tokens with character offsets and tries read at each token. On a hit it blanks
 * the covered span and resumes after the hit's last word. read tries fixed rules in order,
 * perHundred and serving build the captions, and lineOf rebuilds a slice of the line so that
 * offsets reported by Measurements.scan can be mapped back.
 */
package fr.sytavio.lifetrack.sync.food.ocr

import fr.sytavio.lifetrack.sync.food.FoodUnit

object ColumnCaptions {
    /**
     * Adds every column caption found in [line] to [into], erasing its text.
     *
     * @param headerLine Whether the line is part of the column header band, and
     * only there is the less specific phrasing accepted.
     * @return The line with every recognised caption blanked.
     */
    fun extract(line: String, into: MutableList<ColumnCaption>, headerLine: Boolean): String {
        // Blanking with spaces keeps the line's length, so every token offset stays valid while
        // later captions are erased.
        val chars = StringBuilder(line)
        val words = split(line)
        var i = 0
        while (i < words.size) {
            val hit = read(words, i, headerLine)
            if (hit != null) {
                into += hit.caption
                for (j in words[i].start until words[hit.lastWord].end) chars.setCharAt(j, ' ')
                // Jump to the hit's last word; the i++ below then resumes just after the caption,
                // so its words are never read twice.
                i = hit.lastWord
            }
            i++
        }
        return chars.toString()
    }

    /**
     * The first matching rule wins. Outside the header band only introduced captions match, such
     * as "par 100 g" or "pour portion".
     */
    private fun read(words: List<Token>, i: Int, headerLine: Boolean): Hit? {
        val word = words[i].text
        val next = words.getOrNull(i + 1)?.text
        // For the first word prev is empty, so the "%" rule below accepts a leading "%" as a
        // caption.
        val prev = words.getOrNull(i - 1)?.text.orEmpty()

        if (word in INTRODUCERS) {
            // If perHundred rejects the suffix, as in "pour 100kcal", the remaining rules are
            // still tried.
            if (next?.startsWith(HUNDRED) == true) perHundred(words, i + 1, true)?.let { return it }
            if (next != null && next in SERVING_NOUNS) return serving(words, i, i + 1, headerLine)
            // Another word ("par biscuit (12 g)") names a serving only when a portion weight follows.
            if (headerLine && next?.firstOrNull()?.isDigit() == false) {
                serving(words, i, i + 1, true).takeIf { it.caption.amount != null }?.let { return it }
            }
        }

        // After "de", "d", "(" or "environ", a "100" states a quantity rather than a column basis,
        // so it is skipped.
        if (headerLine && word.startsWith(HUNDRED) && prev !in AMOUNT_INTRODUCERS) {
            perHundred(words, i, false)?.let { return it }
        }

        if (headerLine && word in SERVING_NOUNS) return serving(words, i, i, true)

        if (headerLine) {
            if (word in REFERENCE_WORDS) {
                return Hit(ColumnCaption(ColumnBasis.REFERENCE_INTAKE, word), i)
            }
            if (word in REFERENCE_HEADS && next == "de" && words.getOrNull(i + 2)?.text == "reference") {
                return Hit(ColumnCaption(ColumnBasis.REFERENCE_INTAKE, "$word de reference"), i + 2)
            }
            // A "%" right after a number, as in "12 %", is a value; only a detached "%" marks the
            // reference-intake column.
            if (word == "%" && prev.lastOrNull()?.isDigit() != true) {
                return Hit(ColumnCaption(ColumnBasis.REFERENCE_INTAKE, "%"), i)
            }
        }
        return null
    }

    /** "100g", "par 100 ml", or a bare "100" when the basis is implied by the introducer. */
    private fun perHundred(words: List<Token>, at: Int, introduced: Boolean): Hit? {
        // "100g" leaves "g", which must be a known unit; "1000" leaves "0" and "100kcal" leaves
        // "kcal", and both are rejected.
        val word = words[at].text.removePrefix(HUNDRED)
        if (word.isNotEmpty()) {
            val unit = UNITS[word] ?: return null
            return Hit(ColumnCaption(ColumnBasis.PER_100, "$HUNDRED $word", unit = unit), at)
        }

        // For a bare "100" the unit may be the next word, which the hit then also consumes.
        val unit = words.getOrNull(at + 1)?.text?.let { UNITS[it] }
        // A lone "100" with neither a unit nor an introducer is treated as a plain number.
        if (unit == null && !introduced) return null
        return Hit(
            ColumnCaption(ColumnBasis.PER_100, HUNDRED, unit = unit),
            if (unit != null) at + 1 else at,
        )
    }

    /**
     * A serving caption made of the words from [from] to [captionEnd]. When
     * [greedy], up to [LOOK_AHEAD] following words are searched for a portion
     * weight, which becomes the caption's amount.
     */
    private fun serving(
        words: List<Token>,
        from: Int,
        captionEnd: Int,
        greedy: Boolean,
    ): Hit {
        val caption = ColumnCaption(
            ColumnBasis.PER_SERVING,
            (from..captionEnd).joinToString(" ") { words[it].text },
        )
        if (!greedy) return Hit(caption, captionEnd)

        // The search window ends LOOK_AHEAD words past the caption, or at the line's last word.
        val window = words.getOrNull((captionEnd + LOOK_AHEAD).coerceAtMost(words.size - 1))
            ?: return Hit(caption, captionEnd)

        // Offsets in this phrase equal line offsets minus the caption's end offset, so a match's
        // end can be mapped back onto the line.
        val phrase = lineOf(words, words[captionEnd].end, window.end)
        // Only the first portion-unit measurement counts; without one the caption has no amount,
        // and read's generic "par <word>" rule then drops it.
        val measure = Measurements.scan(phrase).firstOrNull { it.unit.isPortionUnit }
            ?: return Hit(caption, captionEnd)

        val end = words[captionEnd].end + measure.end
        // Consumes every word that starts before the measurement's end, for example "(12" and
        // "g)", so the weight is blanked together with the caption.
        val lastWord = words.indexOfLast { it.start < end }.coerceAtLeast(captionEnd)
        return Hit(
            caption.copy(
                amount = measure.value * measure.unit.gramFactor,
                unit = if (measure.unit == MeasurementUnit.MILLILITRE) FoodUnit.MILLILITRE else FoodUnit.GRAM,
            ),
            lastWord,
        )
    }

    private fun lineOf(words: List<Token>, start: Int, end: Int): String {
        val sb = StringBuilder()
        for (w in words) {
            // Only words lying wholly within start and end are kept.
            if (w.start < start || w.end > end) continue
            // Padding puts each word at its line offset minus start, which keeps scan's offsets
            // aligned with the line.
            while (sb.length < w.start - start) sb.append(' ')
            sb.append(w.text)
        }
        return sb.toString()
    }

    private data class Hit(val caption: ColumnCaption, val lastWord: Int)

    /**
     * Splits on spaces only; each token keeps its start and end offsets, with the end excluded.
     */
    private fun split(line: String): List<Token> {
        val words = mutableListOf<Token>()
        var start = -1
        for ((i, c) in line.withIndex()) {
            if (c == ' ') {
                if (start >= 0) words += Token(line.substring(start, i), start, i)
                start = -1
            } else if (start < 0) {
                start = i
            }
        }
        /**
         * Flushes a final token that runs to the end of the line.
         */
        if (start >= 0) words += Token(line.substring(start), start, line.length)
        return words
    }

    private data class Token(val text: String, val start: Int, val end: Int)

    private const val HUNDRED = "100"
    private const val LOOK_AHEAD = 4

    private val INTRODUCERS = setOf("pour", "par", "aux", "/pour", "/par")
    private val AMOUNT_INTRODUCERS = setOf("de", "d", "(", "environ")

    private val SERVING_NOUNS = setOf("portion", "portions", "part", "parts", "unite", "unites")

    private val REFERENCE_WORDS = setOf("ar", "vnr", "ajr", "ri", "%ar", "ar%")
    private val REFERENCE_HEADS = setOf("apport", "apports", "valeur", "valeurs")

    private val UNITS = mapOf(
        "g" to FoodUnit.GRAM,
        "gr" to FoodUnit.GRAM,
        "gramme" to FoodUnit.GRAM,
        "grammes" to FoodUnit.GRAM,
        "ml" to FoodUnit.MILLILITRE,
        "cl" to FoodUnit.MILLILITRE,
    )
}

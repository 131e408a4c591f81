package fr.sytavio.lifetrack.sync.food.ocr

/**
 * The nutrient vocabulary of the nutrition-label grammar.
 *
 * A label is a vocabulary, not arbitrary prose: every nutrient row is named by one of a small,
 * fixed set of French nutrition terms, and a value is whatever follows it. So rather than parsing
 * the grammar, this object finds the keywords.
 *
 * Keyword matching works like this:
 *  - **Longest-match cascade** — the longest terms are tried first and a match consumes the words
 *    it spans, so "acides gras satures" is read as one `SAT_FAT` row.
 *  - **Fuzzy match** — one edit is allowed, but only on keywords of at least [FUZZY_MIN_LENGTH]
 *    characters, so a short `sel` never fuzz-matches unrelated text.
 */
object LabelVocabulary {

    /**
     * Cuts one label [line] into segments, each running from a nutrient keyword to the next keyword
     * (or end of line), in the order they appear. Empty when [line] names no row.
     */
    fun segments(line: String): List<LabelSegment> {
        val words = words(line)
        // A blank or all-space line yields no words and so no segments.
        if (words.isEmpty()) return emptyList()

        // (start offset of the keyword's span, the keyword) for each keyword found on the line.
        val starts = buildList {
            var i = 0
            while (i < words.size) {
                val keyword = matchAt(words, i)
                if (keyword == null) {
                    // A word that starts no keyword stays inside the preceding segment, or is
                    // dropped if no keyword came before it.
                    i += 1
                } else {
                    add(words[i].start to keyword)
                    // Skip every word the keyword spans, so "satures" inside "acides gras satures"
                    // never starts a second segment.
                    i += keyword.words.size
                }
            }
        }
        if (starts.isEmpty()) return emptyList()

        return starts.mapIndexed { k, (start, keyword) ->
            val end = starts.getOrElse(k + 1) { null }?.first ?: line.length
            LabelSegment(keyword.nutrient, line.substring(start, end), keyword.sodium)
        }
    }

    /** Every keyword, tried longest first: by word count, then by character count. */
    private val KEYWORDS: List<Keyword> = buildList {
        // The sort below ranks by word count times 100 plus characters, descending. "acides gras
        // satures" scores 319 and "satures" 107, so the three-word term is tried first. Word count
        // dominates while every term stays under 100 characters.
        fun row(text: String, nutrient: LabelNutrient, sodium: Boolean = false) = add(Keyword(text, nutrient, sodium))

        row("valeur energetique", LabelNutrient.ENERGY)
        row("valeurs energetiques", LabelNutrient.ENERGY)
        row("apport energetique", LabelNutrient.ENERGY)
        row("energie", LabelNutrient.ENERGY)

        row("matieres grasses", LabelNutrient.FAT)
        row("matiere grasse", LabelNutrient.FAT)
        row("lipides", LabelNutrient.FAT)
        row("graisses", LabelNutrient.FAT)

        row("acides gras satures", LabelNutrient.SAT_FAT)
        row("acide gras satures", LabelNutrient.SAT_FAT)
        row("acides gras saturees", LabelNutrient.SAT_FAT)
        row("ag satures", LabelNutrient.SAT_FAT)
        row("satures", LabelNutrient.SAT_FAT)
        row("saturees", LabelNutrient.SAT_FAT)

        row("glucides", LabelNutrient.CARBS)
        row("glucide", LabelNutrient.CARBS)

        row("sucres", LabelNutrient.SUGAR)
        row("sucre", LabelNutrient.SUGAR)

        row("fibres alimentaires", LabelNutrient.FIBER)
        row("fibres", LabelNutrient.FIBER)
        row("fibre", LabelNutrient.FIBER)

        row("proteines", LabelNutrient.PROTEIN)
        row("proteine", LabelNutrient.PROTEIN)

        row("equivalent en sel", LabelNutrient.SALT)
        row("sodium", LabelNutrient.SALT, sodium = true)
        row("sel", LabelNutrient.SALT)
    }
        .sortedWith(compareBy<Keyword> { it.words.size * 100 + it.text.length }.reversed())

    /**
     * With a threshold of 6, "sel", "sucre" and "fibre" must match exactly, while "sucres" also
     * accepts one edit.
     */
    private data class Keyword(
        val text: String,
        val nutrient: LabelNutrient,
        /** True only for the "sodium" synonym. */
        val sodium: Boolean = false,
    ) {
        // Keyword texts use single spaces, so this count equals the number of line words a match
        // spans.
        val words: List<String> = text.split(' ')

        // Only keywords long enough may match within one edit; a shorter term must match exactly.
        val fuzzy: Boolean = text.length >= FUZZY_MIN_LENGTH
    }

    /**
     * The keyword whose words start at [index], tried in [KEYWORDS] order: the joined span must
     * equal the keyword — or, for a [Keyword.fuzzy] keyword, be within one edit of it.
     */
    private fun matchAt(words: List<Word>, index: Int): Keyword? =
        KEYWORDS.firstOrNull { keyword ->
            index + keyword.words.size <= words.size &&
                (index until index + keyword.words.size).joinToString(" ") { words[it].text }.let { span ->
                    span == keyword.text || (keyword.fuzzy && Distance.isWithinOne(span, keyword.text))
                }
        }

    /** A word with the offset its token starts at in the original line string. */
    private data class Word(val text: String, val start: Int)

    /**
     * Splits [line] on spaces into [Word]s, tracking each token's start offset so a match can cut
     * the original substring back out.
     */
    private fun words(line: String): List<Word> = buildList {
        /**
         * -1 means not inside a token, so runs of spaces never yield empty words.
         */
        var start = -1
        line.forEachIndexed { i, c ->
            if (c == ' ') {
                if (start >= 0) add(Word(line.substring(start, i), start))
                start = -1
            } else if (start < 0) {
                start = i
            }
        }
        /**
         * Flush the last token, which has no trailing space to close it.
         */
        if (start >= 0) add(Word(line.substring(start), start))
    }

    // The shortest keyword eligible for the one-edit fuzz rule.
    private const val FUZZY_MIN_LENGTH = 6
}

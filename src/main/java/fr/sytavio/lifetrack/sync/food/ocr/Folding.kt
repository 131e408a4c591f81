package fr.sytavio.lifetrack.sync.food.ocr

object Folding {
    /**
     * Lowercases [raw], keeps letters, digits and [KEPT_PUNCTUATION], strips
     * accents, and turns anything else into single spaces.
     */
    fun fold(raw: String): String {
        val sb = StringBuilder(raw.length)
        raw.forEachIndexed { index, char ->
            val c = char.lowercaseChar()
            when {
                c.isDigit() || c in KEPT_PUNCTUATION -> sb.append(c)
                // Only ASCII letters pass unchanged. Accented letters go through DIACRITICS, and
                // any other character becomes a space.
                c in 'a'..'z' -> sb.append(c)
                // A ";" between two digits is read as a decimal comma.
                c == ';' &&
                    raw.getOrNull(index - 1)?.isDigit() == true &&
                    raw.getOrNull(index + 1)?.isDigit() == true -> sb.append(',')
                else -> sb.append(DIACRITICS[c] ?: ' ')
            }
        }
        // Collapses the spaces left by dropped characters. For example, "Énergie : 100 kJ" becomes
        // "energie 100 kj".
        return sb.toString().replace(WHITESPACE, " ").trim()
    }

    private val WHITESPACE = "\\s+".toRegex()
    /**
     * ColumnCaptions matches words such as "%", "(" and "/pour", so these characters must survive
     * folding.
     */
    private const val KEPT_PUNCTUATION = ",.<%()/"

    private val DIACRITICS = mapOf(
        'à' to 'a', 'â' to 'a', 'ä' to 'a', 'á' to 'a', 'ã' to 'a', 'å' to 'a',
        'ç' to 'c',
        'è' to 'e', 'é' to 'e', 'ê' to 'e', 'ë' to 'e',
        'î' to 'i', 'ï' to 'i', 'í' to 'i', 'ì' to 'i',
        'ñ' to 'n',
        'ô' to 'o', 'ö' to 'o', 'ó' to 'o', 'ò' to 'o', 'õ' to 'o',
        'ù' to 'u', 'û' to 'u', 'ü' to 'u', 'ú' to 'u',
        'ÿ' to 'y', 'ý' to 'y',
        // Micro sign and Greek mu, both read as "u".
        'µ' to 'u', 'μ' to 'u',
    )
}

package fr.sytavio.lifetrack.ui.setup

/**
 * Small pure helpers for signed numeric user inputs that must accept input-method edge states
 * while typing: empty, [-], [+], whitespace, or locale decimal comma.
 */
object SignedNumbers {

    /**
     * Returns null for empty input and a lone sign.
     * Whitespace, NBSP and narrow NBSP are dropped before parsing.
     * Locale comma is a decimal separator. Complete finite numbers parse, including ±MAX_VALUE.
     * NaN/Infinity are non-numeric failures.
     */
    fun parse(raw: String): Double? {
        // Spaces are dropped before the comma swap, so "1 234,5" becomes "1234.5".
        val normalized = raw
            .filterNot { it.isSeparatorSpace() }
            .replace(',', '.')
        if (normalized.isEmpty() || normalized == "-" || normalized == "+") return null
        return normalized.toDoubleOrNull()?.takeIf { it.isFinite() }
    }

    /**
     * Ordinary whitespace plus NBSP/narrow NBSP, which may appear as digit group separators.
     */
    private fun Char.isSeparatorSpace(): Boolean =
        isWhitespace() || code == 0x00A0 || code == 0x202F
}

package fr.sytavio.lifetrack.ui.targets

import java.util.Locale
import kotlin.math.abs
import kotlin.text.isWhitespace

/**
 * Parsing tolérant des cibles: l'utilisateur peut saisir "2500", "2 500" (espace
 * normal, insécable ou fine insécable), virgule décimale.
 */
object TargetNumbers {
    fun parse(raw: String): Double? {
        val cleaned = raw.filterNot { it.isWhitespace() || it == '\u00a0' || it == '\u202f' }
            .replace(',', '.')
        if (cleaned.isEmpty()) return null
        val value = cleaned.toDoubleOrNull() ?: return null
        if (!value.isFinite() || value <= 0) return null
        return value
    }

    /** Formate une cible pour un champ de saisie: 2500.5 -> "2500,5", 2500.0 -> "2500". */
    fun format(value: Double?): String {
        if (value == null) return ""
        // Values within 0.05 of a whole number print without decimals: 2500.04 gives "2500".
        val decimals = if (abs(value - Math.round(value)) < 0.05) 0 else 1
        return String.format(Locale.FRANCE, "%.${decimals}f", value)
    }
}

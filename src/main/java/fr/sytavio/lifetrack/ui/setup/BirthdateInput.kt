package fr.sytavio.lifetrack.ui.setup

import java.time.LocalDate

/**
 * Lit une date saisie au clavier, format JJ/MM/AAAA. Les séparateurs `/`, `-` et `.`
 * sont acceptés, et le format AAAA-MM-JJ est toléré quand l'année vient en premier.
 *
 * Date impossible (`31/02/1990`) => null, traitée comme un format invalide.
 */
object BirthdateInput {
    fun parse(raw: String): LocalDate? {
        val parts = raw.trim().split('/', '-', '.').map { it.trim() }
        if (parts.size != 3) return null
        if (parts.any { it.isEmpty() }) return null
        // The return leaves parse itself because map is inline, so one non-numeric part rejects
        // the whole input.
        val numbers = parts.map { it.toIntOrNull() ?: return null }
        // Une première composante à quatre chiffres indique le format AAAA-MM-JJ.
        val yearFirst = parts[0].length == 4
        // The year must have exactly four digits, so 01/02/90 is rejected.
        if ((if (yearFirst) parts[0] else parts[2]).length != 4) return null
        val (year, month, day) = if (yearFirst) {
            Triple(numbers[0], numbers[1], numbers[2])
        } else {
            Triple(numbers[2], numbers[1], numbers[0])
        }
        // LocalDate.of throws on out-of-range values such as month 13 or 31/02.
        return runCatching { LocalDate.of(year, month, day) }.getOrNull()
    }

    /** JJ/MM/AAAA pour pré-remplir le champ. */
    fun format(date: LocalDate): String =
        "%02d/%02d/%04d".format(date.dayOfMonth, date.monthValue, date.year)
}

@file:JvmName("WorkoutFormKt")

package fr.sytavio.lifetrack.ui.activity

import java.time.DateTimeException
import java.time.LocalTime

/** `"9:5"`, `"09:05"`, `"0930"`… → `LocalTime` à la minute près, ou
 * `null` si l'heure est absente ou illisible. Avec un deux-points, la
 * saisie est coupée en heure et minute (`"7:30" == "07:30"`). Sans
 * deux-points, seul un nombre de exactement 4 chiffres est accepté,
 * coupé 2+2 ; toute autre forme est refusée. */
internal fun parseTime(raw: String): LocalTime? {
    var trimmed = raw.trim()
    if (trimmed.isEmpty()) return null
    if (':' !in trimmed) {
        // Forme compacte HHMM : exactement quatre chiffres.
        val fourDigits = trimmed.length == 4 && trimmed.all { it.isDigit() }
        if (!fourDigits) return null
        // Example: "0930" becomes "09:30" and then follows the same path as input typed with a
        // colon.
        trimmed = "${trimmed.substring(0, 2)}:${trimmed.substring(2)}"
    }
    // More than one colon, as in "9:30:00", is refused. An empty side, as in "9:", fails the
    // number parse below.
    val (hourPart, minutePart) = trimmed.split(':').takeIf { it.size == 2 } ?: return null
    val hour = hourPart.trim().toIntOrNull() ?: return null
    val minute = minutePart.trim().toIntOrNull() ?: return null
    return try {
        // This throws for hours outside 0..23 or minutes outside 0..59, so "24:00", "2400" and
        // "9:75" all yield null.
        LocalTime.of(hour, minute)
    } catch (e: DateTimeException) {
        null // heure/minute hors plage
    }
}

/** `LocalTime` → `"HH:MM"`. */
internal fun formatTime(time: LocalTime): String = "%02d:%02d".format(time.hour, time.minute)

/** Nombre strictement positif (virgule ou point comme séparateur
 * décimal), sinon `null`. */
internal fun String.toPositiveDouble(): Double? =
    trim().replace(',', '.').toDoubleOrNull()?.takeIf { it > 0.0 }

/** "5.0" s'affiche "5", mais une vraie décimale ("5.5") est conservée
 * telle quelle. */
internal fun trimmed(value: Double): String =
    if (value == value.toLong().toDouble()) value.toLong().toString() else value.toString()

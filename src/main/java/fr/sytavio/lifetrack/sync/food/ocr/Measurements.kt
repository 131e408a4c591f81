/*
 * Scans label text from left to right and turns it into a list of measurements. scan drives the
 * loop. At a digit it calls readNumber for the value and then readUnit for the unit. Each helper
 * returns the index just past what it consumed, and scan resumes there. A `<` sets a qualifier
 * that the next measurement takes before it is reset. Listed negligible words become 0 g trace
 * entries, and only the letters a to z are read as words or units.
 */
package fr.sytavio.lifetrack.sync.food.ocr

/**
 * Reads the quantities printed on nutrition labels: numbers with their unit,
 * an optional `<` qualifier and words for negligible amounts.
 */
object Measurements {

    /**
     * Locale-neutral units mapped to the engine-wide internal ones.
     * `cal` is treated as kcal.
     */
    private val UNITS: Map<String, MeasurementUnit> = mapOf(
        "kj" to MeasurementUnit.KJ,
        "kcal" to MeasurementUnit.KCAL,
        "cal" to MeasurementUnit.KCAL,
        "g" to MeasurementUnit.GRAM,
        "gr" to MeasurementUnit.GRAM,
        "gramme" to MeasurementUnit.GRAM,
        "grammes" to MeasurementUnit.GRAM,
        "mg" to MeasurementUnit.MILLIGRAM,
        "ug" to MeasurementUnit.MICROGRAM,
        "mcg" to MeasurementUnit.MICROGRAM,
        "ml" to MeasurementUnit.MILLILITRE,
    )

    /**
     * Spellings of a negligible amount. The label prints no number, so it
     * is read as 0 g with a traces qualifier.
     */
    private val NEGLIGIBLE: Set<String> = setOf(
        "traces", "trace", "neant", "nil", "nul", "negligeable",
    )

    /**
     * Returns the measurements in the order they appear in the text. Text with no digit and no
     * listed word gives an empty list.
     */
    fun scan(text: String): List<Measurement> {
        val found = ArrayList<Measurement>()
        var qualifier = ValueQualifier.EXACT
        var index = 0
        while (index < text.length) {
            val character = text[index]

            when {
                character == '<' -> {
                    // The qualifier outlasts any skipped characters, so `< 0,5 g` yields 0.5 g
                    // AT_MOST. It is reset only when a measurement is added.
                    qualifier = ValueQualifier.AT_MOST
                    index += 1
                }
                character.isDigit() -> {
                    val number = readNumber(text, index)
                    val unit = readUnit(text, number.end)

                    found += Measurement(
                        value = number.value,
                        unit = unit.unit,
                        qualifier = qualifier,
                        raw = text.substring(index, unit.end),
                        end = unit.end,
                    )

                    qualifier = ValueQualifier.EXACT
                    // When no unit was recognised, unit.end is just after the number, so the
                    // following word is still scanned and may match NEGLIGIBLE.
                    index = unit.end
                }
                character in 'a'..'z' -> {
                    // A word ends at the first character outside a..z, or at the end of the text.
                    // An unlisted word is skipped whole, so `xtraces` never matches `traces`.
                    val end = indexOfFirst(text, index) { it !in 'a'..'z' }
                    val word = text.substring(index, end)
                    if (word in NEGLIGIBLE) {
                        found += Measurement(
                            value = 0.0,
                            unit = MeasurementUnit.GRAM,
                            qualifier = ValueQualifier.TRACES,
                            raw = word,
                            end = end,
                        )
                        qualifier = ValueQualifier.EXACT
                    }
                    index = end
                }
                else -> index += 1
            }
        }
        return found
    }

    /**
     * end is the exclusive index where reading stopped.
     */
    private data class Scanned(val value: Double, val end: Int)

    private fun readNumber(text: String, start: Int): Scanned {
        val digits = StringBuilder()
        var index = start
        var sawSeparator = false

        while (index < text.length) {
            val character = text[index]

            when {
                character.isDigit() -> {
                    digits.append(character)
                    index += 1
                }

                // Decimal separator, either `,` or `.`, accepted once and
                // only when a digit follows.
                (character == ',' || character == '.')
                    && !sawSeparator
                    && text.getOrNull(index + 1)?.isDigit() == true -> {
                    sawSeparator = true
                    digits.append('.')
                    index += 1
                }

                // Spaced thousands (`150 000`): a space is skipped after at
                // most three digits when a group of exactly three digits follows it.
                character == ' '
                    && sawSeparator.not()
                    && digits.length <= 3
                    && index + 1 < text.length
                    && text[index + 1].isDigit()
                    && text.getOrNull(index + 2)?.isDigit() == true
                    && text.getOrNull(index + 3)?.isDigit() == true
                    && text.getOrNull(index + 4)?.isDigit() != true -> {
                    // In `150 000 kj` this skips the space after `150`, giving 150000.0. The space
                    // before `kj` ends the number because six digits have already been read.
                    index += 1
                }

                else -> return Scanned(digits.toString().toDoubleOrNull() ?: 0.0, index)
            }
        }

        return Scanned(digits.toString().toDoubleOrNull() ?: 0.0, index)
    }

    private data class UnitRead(val unit: MeasurementUnit, val end: Int)

    private fun readUnit(text: String, from: Int): UnitRead {
        var index = from
        /**
         * Spaces may sit between number and unit, so `12 g` and `12g` both give GRAM, and raw then
         * includes the space.
         */
        while (index < text.length && text[index] == ' ') index++

        if (text.getOrNull(index) == '%') {
            return UnitRead(MeasurementUnit.PERCENT, index + 1)
        }

        val end = indexOfFirst(text, index) { it !in 'a'..'z' }
        /**
         * A letter run missing from UNITS gives NONE, and so does no run at all, as with uppercase
         * `KJ`. Either way end falls back to from, which un-consumes the skipped spaces.
         */
        val unit = UNITS[text.substring(index, end)]
            ?: return UnitRead(MeasurementUnit.NONE, from)

        return UnitRead(unit, end)
    }

    /**
     * Returns text.length when no character matches.
     */
    private fun indexOfFirst(text: String, from: Int, predicate: (Char) -> Boolean): Int {
        var index = from
        while (index < text.length && !predicate(text[index])) index++
        return index
    }
}

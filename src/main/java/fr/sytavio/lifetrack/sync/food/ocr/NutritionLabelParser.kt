package fr.sytavio.lifetrack.sync.food.ocr

import kotlin.math.roundToInt

/**
 * Turns raw label OCR text into a [LabelReading].
 *
 * **Pairing is positional** ([LabelSegment]): each vocabulary hit is a row and each measurement
 * a value slot in reading order. The column count is the modal value count across rows.
 *
 * Conversion rules: kJ -> kcal (/4.184) when only kJ is printed; sodium -> salt (x2.5);
 * reference-intake captions are ignored. A single per-serving column imports as a serving.
 */
object NutritionLabelParser {

    const val KJ_PER_KCAL = 4.184
    const val SODIUM_G_TO_SALT_G = 2.5

    /** With fewer parsed rows than this, rows are recovered from unpaired labels and value-only lines. */
    private const val MIN_ROWS = 2

    fun parse(rawText: String): LabelReading {
        // Lines are folded before matching; blank ones are dropped.
        val lines = rawText.lineSequence()
            .map { Folding.fold(it) }
            .filter { it.isNotBlank() }
            .toList()
        if (lines.isEmpty()) return LabelReading.Unreadable

        val captions = mutableListOf<ColumnCaption>()
        val rows = mutableListOf<Row>()
        val unpaired = mutableListOf<LabelSegment>()  // nutrient rows whose values never came
        val pendingValues = mutableListOf<List<Measurement>>() // value-only lines, in order

        for (line in lines) {
            // Weak caption detection is allowed only on lines without nutrient segments.
            val referenced = ColumnCaptions.extract(line, captions, headerLine = LabelVocabulary.segments(line).isEmpty())
            val segments = LabelVocabulary.segments(referenced)
            when {
                segments.isEmpty() -> {
                    // Value-only line; kept unless every value is a percentage.
                    val hits = Measurements.scan(referenced)
                    if (hits.isEmpty()) continue
                    // Percent-only lines never become value lines for recovery.
                    if (hits.any { it.unit != MeasurementUnit.PERCENT }) pendingValues.add(hits)
                }
                else -> {
                    segments.forEach { segment ->
                        val row = toRow(segment)
                        if (row == null) unpaired.add(segment) else rows.add(row)
                    }
                }
            }
        }

        val recoveredRows = rows.ifEmptyRecoverFrom(unpaired, pendingValues)

        // Column count = value count of the modal row.
        val slots = modalSlotCount(recoveredRows).takeIf { it > 0 } ?: return LabelReading.Unreadable
        return assemble(recoveredRows, captions, slots)
    }

    private data class Row(
        val nutrient: LabelNutrient,
        val values: List<LabelValue>,
        val fromKilojoules: Boolean = false,
    ) {
        /**
         * The value of this row for column [index]. Rows with at least [slots] values map
         * positionally; shorter rows only give their first value to the first column.
         */
        fun valueAt(index: Int, slots: Int): LabelValue? = when {
            // With 2 slots, a row [5] gives 5 to column 0 and nothing to column 1. A row [1, 2, 3]
            // gives 1 and 2, and 3 is never read.
            values.size >= slots -> values.getOrNull(index)
            index == 0 -> values.firstOrNull()
            else -> null
        }
    }

    private fun toRow(segment: LabelSegment): Row? {
        val measurements = Measurements.scan(segment.text)
        return when (segment.nutrient) {
            LabelNutrient.ENERGY -> energyRow(measurements, segment.text)
            else -> amountValues(measurements, sodium = segment.sodium)
                .takeIf { it.isNotEmpty() }
                ?.let { Row(segment.nutrient, it) }
        }
    }

    /**
     * When both units are present, kcal values win and kJ values are used only when no kcal value
     * exists.
     */
    private fun energyRow(measurements: List<Measurement>, text: String): Row? {
        measurements.filter { it.unit == MeasurementUnit.KCAL }
            .takeIf { it.isNotEmpty() }
            ?.let { return Row(LabelNutrient.ENERGY, it.map { m -> m.toValue() }) }
        measurements.filter { it.unit == MeasurementUnit.KJ }
            .takeIf { it.isNotEmpty() }
            ?.let { return Row(LabelNutrient.ENERGY, it.map { m -> m.toKcal() }, fromKilojoules = true) }
        val bare = measurements.filter { it.unit == MeasurementUnit.NONE }
        if (bare.isEmpty()) return null
        // These token checks are case-sensitive and rely on the line having gone through
        // Folding.fold.
        val hasKcal = "kcal" in text
        val hasKj = "kj" in text
        return when {
            // kJ and kcal both named but the values carry no unit: read as kJ, kcal pairs and
            // keep the odd-indexed (kcal) values.
            hasKcal && hasKj && bare.size >= 2 -> Row(
                LabelNutrient.ENERGY,
                bare.filterIndexed { i, _ -> i % 2 == 1 }.map { it.toValue() },
            )
            hasKcal -> Row(LabelNutrient.ENERGY, bare.map { it.toValue() })
            hasKj -> Row(LabelNutrient.ENERGY, bare.map { it.toKcal() }, fromKilojoules = true)
            else -> null
        }
    }

    /**
     * For example, 1500 kJ / 4.184 = 358.5, which rounds to 359 kcal.
     */
    private fun Measurement.toKcal() = LabelValue(
        amount = (value / KJ_PER_KCAL).roundToInt().toDouble(),
        qualifier = qualifier,
    )

    private fun amountValues(measurements: List<Measurement>, sodium: Boolean): List<LabelValue> {
        // For example, 0.4 g sodium is stored as 1.0 g salt.
        val sodiumScale = if (sodium) SODIUM_G_TO_SALT_G else 1.0
        measurements.filter { it.unit.isMass }.takeIf { it.isNotEmpty() }?.let { mass ->
            return mass.map { m ->
                m.toValue(m.unit.gramFactor * sodiumScale)
            }
        }
        // Values without a unit token only get the sodium-to-salt scale.
        return measurements.filter { it.unit == MeasurementUnit.NONE }
            .map { m -> m.toValue(sodiumScale) }
    }

    /**
     * Too few rows: pair the unpaired labels with the value-only lines in order, when there are
     * enough of them and their counts match. Falls back to the receiver if nothing pairs up.
     */
    private fun List<Row>.ifEmptyRecoverFrom(
        labels: List<LabelSegment>,
        values: List<List<Measurement>>,
    ): List<Row> {
        // Pairing is by index, so it runs only when the counts match exactly. Label i takes value
        // line i.
        if (size >= MIN_ROWS || labels.size < MIN_ROWS || labels.size != values.size) return this
        return this + labels.zip(values) { segment, measurements ->
            toRow(segment.copy(text = segment.text + " " + measurements.joinToString(" ") { it.raw }))
        }.filterNotNull()
    }

    /**
     * Column count - the **modal** value count across rows; ties go to the lower count.
     */
    private fun modalSlotCount(rows: List<Row>): Int =
        rows.map { it.values.size }.filter { it > 0 }.let { counts ->
            val counted = counts.groupingBy { it }.eachCount()
            val top = counted.values.maxOrNull() ?: return@let 0
            // Ties go to the lower count. For example, value counts [2, 2, 1, 1, 3] give {2: 2, 1:
            // 2, 3: 1}, the top count is 2, and the column count is 1.
            counted.filterValues { it == top }.keys.min()
        }

    private fun assemble(rows: List<Row>, captions: List<ColumnCaption>, slots: Int): LabelReading {
        val dataCaptions = captions.filter { it.basis != ColumnBasis.REFERENCE_INTAKE }
        // Captions map to columns only if there is exactly one caption per column; otherwise
        // the columns carry no caption.
        val captionsAlign = dataCaptions.size == slots
        val columns = (0 until slots).map { index ->
            val cells = LinkedHashMap<LabelNutrient, LabelValue>()
            var fromKj = false
            for (row in rows) {
                // The first row holding a value for this column wins. A repeated nutrient row only
                // fills columns the earlier rows left empty.
                if (row.nutrient in cells) continue
                val value = row.valueAt(index, slots) ?: continue
                cells[row.nutrient] = value
                // The kJ flag follows the energy row that supplied this column's value.
                if (row.nutrient == LabelNutrient.ENERGY) fromKj = row.fromKilojoules
            }
            LabelColumn(
                index = index,
                caption = if (captionsAlign) dataCaptions.getOrNull(index) else null,
                values = cells,
                energyFromKilojoules = fromKj,
            )
        }
        // A column is preferred as per-100 only when exactly one column is PER_100, or when there
        // is a single column. Two PER_100 columns give no preference.
        val per100Index = columns.filter { it.basis == ColumnBasis.PER_100 }
            .singleOrNull()?.index
            ?: columns.singleOrNull()?.index?.takeIf { slots == 1 }
        val unit = dataCaptions.firstNotNullOfOrNull { it.unit }
        val servingAmount = dataCaptions.firstOrNull { it.basis == ColumnBasis.PER_SERVING && it.amount != null }?.amount
        // Calling first() cannot fail here because slots is at least 1.
        val singlePerServing = slots == 1 && columns.first().basis == ColumnBasis.PER_SERVING
        return LabelReading(
            columns = columns,
            chosenIndex = per100Index,
            unit = unit,
            servingSizeG = servingAmount,
            perServingOnly = singlePerServing,
        )
    }
}

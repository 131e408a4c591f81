package fr.sytavio.lifetrack.sync.food.ocr

/** A single scalar measurement parsed off a label. */
data class Measurement(
    val value: Double,
    val unit: MeasurementUnit,
    val qualifier: ValueQualifier,
    val raw: String,
    /** Offset in the line where the measurement ends. */
    val end: Int = 0,
) {
    /** This measurement as a [LabelValue], scaled by [scale]. */
    fun toValue(scale: Double = 1.0): LabelValue = LabelValue(value * scale, qualifier)
}

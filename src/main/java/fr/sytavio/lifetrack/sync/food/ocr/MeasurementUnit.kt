package fr.sytavio.lifetrack.sync.food.ocr

/** The unit a label measurement is expressed in, as written on the pack. */
enum class MeasurementUnit(val gramFactor: Double = 1.0) {
    KJ,
    KCAL,
    GRAM,
    /**
     * Multiplying by gramFactor gives grams: 250 mg × 0.001 = 0.25 g. Non-mass units keep 1.0.
     */
    MILLIGRAM(gramFactor = 0.001),
    MICROGRAM(gramFactor = 1e-6),
    MILLILITRE,
    PERCENT,
    NONE;

    val isMass: Boolean get() = this == GRAM || this == MILLIGRAM || this == MICROGRAM
    val isPortionUnit: Boolean get() = this == GRAM || this == MILLILITRE || this == MILLIGRAM
}

package fr.sytavio.lifetrack.data.stats

/** A named group of labelled values, e.g. the top foods by calories. */
data class LabelledSeries(
    val name: String,
    val entries: List<LabelledValue> = emptyList(),
)

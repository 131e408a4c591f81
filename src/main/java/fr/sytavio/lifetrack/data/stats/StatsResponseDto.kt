package fr.sytavio.lifetrack.data.stats

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/** A period plus its stats bag. */
@Serializable
data class StatsResponseDto(
    val from: String = "",
    val to: String = "",
    val unit: String = "",
    val series: List<SeriesDto> = emptyList(),
    val meta: JsonObject = JsonObject(emptyMap()),
) {
    /** The value-shaped series named [name], or null if absent. */
    fun series(name: String): SeriesDto? = series.firstOrNull { it.name == name }

    /** Named value series — empty series for undeclared names. */
    fun timeSeries(name: String): TimeSeries =
        series(name)?.let { TimeSeries(name, it.points()) } ?: TimeSeries(name)

    /** Like [timeSeries] but null when the name is undeclared. */
    fun optionalTimeSeries(name: String): TimeSeries? = series(name)?.let { TimeSeries(name, it.points()) }

    /** Labelled series — empty when the name is undeclared. */
    fun labelled(name: String): LabelledSeries =
        series(name)?.let { LabelledSeries(name, it.labelledPoints()) } ?: LabelledSeries(name)

    // Meta is loosely typed; these accessors interpret its scalars and
    // nested objects.

    fun double(key: String): Double? = meta[key]?.asDouble()
    /**
     * Missing or non-numeric values fall back to the default. Numeric strings and fractions
     * truncate, so "3.9" reads as 3.
     */
    fun int(key: String, default: Int = 0): Int = meta[key]?.asInt() ?: default
    /**
     * Only JSON strings count here, so a numeric value returns null.
     */
    fun string(key: String): String? = (meta[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
    /**
     * jsonObject throws when the value is not an object, and that case yields null.
     */
    fun nested(key: String): JsonObject? = runCatching { meta[key]?.jsonObject }.getOrNull()
}

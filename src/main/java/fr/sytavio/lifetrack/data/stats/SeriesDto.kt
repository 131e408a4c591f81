package fr.sytavio.lifetrack.data.stats

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * One series of a chart card. The server ships data as positional lists
 * (`[["date", value], ...]`); the elements are mixed-type, so each point is
 * kept as a list of raw [JsonElement]s and exposed through typed accessors.
 */
@Serializable
data class SeriesDto(
    val name: String = "",
    val type: String = "line",
    val points: List<List<JsonElement>> = emptyList(),
) {
    /**
     * The `[date, value]` points, dropping entries that are too short or whose
     * date can't be parsed. A value that isn't a number is kept as null.
     */
    fun points(): List<SeriesPoint> = points.mapNotNull { p ->
        if (p.size < 2) return@mapNotNull null
        // Only the first two elements are read; any extra trailing elements in a point are
        // ignored.
        val date = parseDateOrNull(p[0].asString()) ?: return@mapNotNull null
        // A null value keeps the entry's date in the result even when it carries no number.
        SeriesPoint(date, p[1].asDouble())
    }

    /**
     * The `[label, value]` pairs. Entries with a missing or blank label or a
     * missing value are dropped.
     */
    fun labelledPoints(): List<LabelledValue> = points.mapNotNull { p ->
        if (p.size < 2) return@mapNotNull null
        val label = p[0].asString()?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
        // Unlike points(), a value that isn't a number drops the whole entry here instead of
        // becoming null.
        LabelledValue(label, p[1].asDouble() ?: return@mapNotNull null)
    }
}

package fr.sytavio.lifetrack.data.measurements

import fr.sytavio.lifetrack.data.stats.StatsRange
import fr.sytavio.lifetrack.data.stats.StatsResponseDto
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The wire body of a create. Only the sites the user filled are emitted — a
 * blank field is *omitted*, never written as null. A blank note is omitted too.
 */
fun createBody(draft: MeasurementDraft): JsonObject = buildJsonObject {
    put("measured_at", draft.measuredAt.toString())
    for ((site, value) in draft.values) if (value != null) put(site.wire, value)
    // Trimming first means a whitespace-only note such as "  " is omitted like an empty one.
    draft.note?.trim()?.takeIf { it.isNotEmpty() }?.let { put("note", it) }
}

/**
 * The wire body of an amend: every site in the draft is written, and a site
 * without a value is an **explicit `null`**. An emptied note is written as null
 * too; an absent note or time is simply omitted.
 */
fun amendBody(draft: MeasurementDraft): JsonObject = buildJsonObject {
    draft.measuredAt?.let { put("measured_at", it.toString()) }
    for ((site, value) in draft.values) {
        // Unlike createBody, a blank site is kept as an explicit null, so a cleared site is
        // written rather than left out.
        if (value == null) put(site.wire, JsonNull) else put(site.wire, value)
    }
    // Trimming first means a whitespace-only note counts as emptied and is sent as null, not as
    // blank text.
    draft.note?.trim()?.let {
        if (it.isEmpty()) put("note", JsonNull) else put("note", it)
    }
}

/**
 * Fold [StatsResponseDto] into the measurement trends: every body-measurement
 * series that exists, plus the derived US-Navy body-fat series. An absent or
 * empty series is left out (or null for the Navy series).
 */
private fun StatsResponseDto.toTrends(range: StatsRange): MeasurementTrends {
    // Walking the enum keeps sites in declaration order and ignores series keys that match no
    // site. Dropping empty series keeps MeasurementTrends.isEmpty true only when nothing can be
    // drawn.
    val sites = MeasurementSite.entries
        .mapNotNull { site -> optionalTimeSeries(site.wire)?.takeIf { !it.isEmpty }?.let { site to it } }
        .toMap()
    return MeasurementTrends(
        range = range,
        sites = sites,
        navy = optionalTimeSeries(MeasurementsApi.NAVY_SERIES)?.takeIf { !it.isEmpty },
        count = int(MeasurementsApi.META_COUNT),
    )
}

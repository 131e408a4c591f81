// A stand-in for the LifeTrack server, for tests and for running the app here: JSON and time
// helpers shared by the route files (plain maps in, kotlinx.serialization JsonElement out).
package fr.sytavio.lifetrack.stubs

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import kotlin.math.roundToLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/** A stored record: what the app sent, as plain Kotlin values (String, Long, Double, Boolean, List, Map). */
internal typealias Row = MutableMap<String, Any?>

internal fun row(vararg pairs: Pair<String, Any?>): Row = linkedMapOf(*pairs)

/** JSON → plain values; integral numbers become Long, others Double. */
internal fun plain(e: JsonElement?): Any? = when (e) {
    null, JsonNull -> null
    is JsonObject -> e.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key to plain(it.value) }
    is JsonArray -> e.map(::plain)
    is JsonPrimitive -> if (e.isString) e.content else e.booleanOrNull ?: e.longOrNull ?: e.doubleOrNull
}

/** Plain values → JSON. Dates, instants and other objects are written with toString(). */
internal fun js(v: Any?): JsonElement = when (v) {
    null, Unit -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Double -> if (v.isNaN() || v.isInfinite()) JsonNull else JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associateTo(LinkedHashMap()) { it.key.toString() to js(it.value) })
    is Iterable<*> -> JsonArray(v.map(::js))
    is Array<*> -> JsonArray(v.map(::js))
    else -> JsonPrimitive(v.toString())
}

internal fun Map<String, Any?>.d(k: String): Double? = (this[k] as? Number)?.toDouble()?.takeIf { it.isFinite() }
internal fun Map<String, Any?>.l(k: String): Long? = (this[k] as? Number)?.toLong()
internal fun Map<String, Any?>.i(k: String): Int? = (this[k] as? Number)?.toInt()
internal fun Map<String, Any?>.s(k: String): String? = this[k] as? String
internal fun Map<String, Any?>.b(k: String): Boolean? = this[k] as? Boolean
internal fun Map<String, Any?>.list(k: String): List<Any?> = this[k] as? List<Any?> ?: emptyList()

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.obj(k: String): Row? = this[k] as? Row

/** Copies [from] into this row for the listed keys that [from] carries (explicit nulls included). */
internal fun Row.merge(from: Map<String, Any?>, vararg keys: String): Row = apply {
    for (k in keys) if (from.containsKey(k)) this[k] = from[k]
}

/** Rounded to [digits] decimals. */
internal fun Double.r(digits: Int = 1): Double {
    var f = 1.0
    repeat(digits) { f *= 10 }
    return (this * f).roundToLong() / f
}

internal fun Double?.orZero(): Double = this ?: 0.0

/** ISO instant, offset date-time or (read in [zone]) local date-time; null when unreadable. */
internal fun instant(raw: Any?, zone: ZoneId = ZoneId.systemDefault()): Instant? {
    val s = (raw as? String)?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return runCatching { OffsetDateTime.parse(s).toInstant() }.getOrNull()
        ?: runCatching { LocalDateTime.parse(s).atZone(zone).toInstant() }.getOrNull()
        ?: runCatching { LocalDate.parse(s).atStartOfDay(zone).toInstant() }.getOrNull()
}

internal fun date(raw: Any?): LocalDate? = (raw as? String)?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }

internal fun Instant.day(zone: ZoneId): LocalDate = LocalDate.ofInstant(this, zone)

/** The local day of the instant stored under [key]. */
internal fun Row.dayOf(key: String, zone: ZoneId): LocalDate? = instant(this[key], zone)?.day(zone)

internal fun LocalDate.daysTo(to: LocalDate): List<LocalDate> =
    generateSequence(this) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }.toList()

/** Monday = 0 … Sunday = 6, the training weekday. */
internal fun LocalDate.weekday0(): Int = dayOfWeek.value - 1

/** "31/08/2026", the day as the app's labels write it. */
internal fun dayLabel(d: LocalDate): String = "%02d/%02d/%d".format(d.dayOfMonth, d.monthValue, d.year)

/** "82,9 kg", or "−1,8 kg" / "+0,4 kg" when [signed], like the app's weight labels. */
internal fun kgLabel(v: Double, signed: Boolean = false): String =
    (if (signed && v.r(1) > 0) "+" else "") + (v.r(1) + 0.0).toString().replace('.', ',').replace('-', '−') + "\u00a0kg"

/** "×1,25" like the app's own scale labels. */
internal fun factorLabel(f: Double): String = "×" + f.r(2).toString().removeSuffix(".0").replace('.', ',')

/** Trailing mean of the last [n] non-null values, per point. */
internal fun movingAverage(points: List<Pair<LocalDate, Double?>>, n: Int = 7): List<Pair<LocalDate, Double?>> =
    points.mapIndexed { i, (d, _) ->
        val window = points.subList(maxOf(0, i - n + 1), i + 1).mapNotNull { it.second }
        d to window.takeIf { it.isNotEmpty() }?.average()?.r(1)
    }

/** A StatsResponseDto-shaped series `{name, type, points: [[date, value]]}`. */
internal fun series(name: String, points: List<Pair<Any, Double?>>, type: String = "line") =
    mapOf("name" to name, "type" to type, "points" to points.map { listOf(it.first.toString(), it.second) })

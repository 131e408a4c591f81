package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.LiveRest
import java.time.Instant
import kotlin.math.abs

/** Fallback steps when a menu offers no positive increment. */
private const val DEFAULT_STEP_KG = 2.5
private const val DEFAULT_STEP_KMH = 0.1

// Menu entries within this distance of the current value count as the current value itself.
private const val LOAD_EPSILON = 1e-6

const val MAX_SECONDS = 3600.0
const val MAX_SPEED_KMH = 99.0
const val SECONDS_STEP = 5.0

fun loadStepKg(loads: List<Double>): Double {
  // Smallest positive gap between neighbouring entries, so the menu must be ascending; duplicates
  // and descending pairs are dropped. E.g. [20, 22.5, 25, 30] gives 2.5, and fewer than two
  // entries gives the default.
  val increments = loads.zipWithNext { a, b -> b - a }.filter { it > 0.0 }
  return increments.minOrNull() ?: DEFAULT_STEP_KG
}

/**
 * Pure increment/decrement for a stepper-set's load: steps through the offered [loads] menu; a value
 * off the menu snaps outward to the neighbouring menu entry rather than moving by a fixed step. At a
 * menu end, [from] is returned unchanged. An empty menu falls back to ±[DEFAULT_STEP_KG], clamped to 0..999.
 */
fun nextLoadKg(loads: List<Double>, from: Double, up: Boolean): Double {
  if (loads.isEmpty()) {
    return (if (up) from + DEFAULT_STEP_KG else from - DEFAULT_STEP_KG).coerceIn(0.0, 999.0)
  }
  val entry =
      if (up) loads.firstOrNull { it > from + LOAD_EPSILON }
      else loads.lastOrNull { it < from - LOAD_EPSILON }
  return entry ?: from
}

/** The [decrement, increment] bounds around [value] for a horizontal scroll picker: stepping once each way
 *  from [value]; at a menu end (no next/prev entry) that end collapses onto [value] itself so the picker
 *  can't be scrolled past it. */
fun loadRangeKg(loads: List<Double>, value: Double, step: Double = loadStepKg(loads)): ClosedFloatingPointRange<Double> {
  // Exact == works because nextLoadKg returns [from] itself at a menu end. E.g. value 25 at the
  // top of the menu with step 2.5 gives 22.5..25.
  val lo = if (nextLoadKg(loads, value, up = false) == value) value else value - step
  val hi = if (nextLoadKg(loads, value, up = true) == value) value else value + step
  return lo..hi
}

fun speedStepKmh(speeds: List<Double>): Double {
  val increments = speeds.zipWithNext { a, b -> b - a }.filter { it > 0.0 }
  return increments.minOrNull() ?: DEFAULT_STEP_KMH
}

/** Same contract as [nextLoadKg], for the treadmill speed menu; capped at [MAX_SPEED_KMH] on the default-step overflow only. */
fun nextSpeedKmh(speeds: List<Double>, from: Double, up: Boolean): Double {
  if (speeds.isEmpty()) {
    return (if (up) from + DEFAULT_STEP_KMH else from - DEFAULT_STEP_KMH).coerceIn(0.0, MAX_SPEED_KMH)
  }
  val entry =
      if (up) speeds.firstOrNull { it > from + LOAD_EPSILON }
      else speeds.lastOrNull { it < from - LOAD_EPSILON }
  return entry ?: from
}

/** See [loadRangeKg]. */
fun speedRangeKmh(speeds: List<Double>, value: Double, step: Double = speedStepKmh(speeds)): ClosedFloatingPointRange<Double> {
  val lo = if (nextSpeedKmh(speeds, value, up = false) == value) value else value - step
  val hi = if (nextSpeedKmh(speeds, value, up = true) == value) value else value + step
  return lo..hi
}

/**
 * Seconds since [rest].lastSetAt, or null if there's no logged set yet to rest from. [offsetS] is the
 * server-minus-phone clock offset (see [clockOffsetSeconds]); the result never goes below zero.
 */
fun elapsedRestSeconds(rest: LiveRest, now: Instant, offsetS: Long): Long? {
  val lastSetAt = rest.lastSetAt ?: return null
  // E.g. phone at 1000 s, offset +3 and last set at 990 s give 13 s.
  return (now.epochSecond + offsetS - lastSetAt.epochSecond).coerceAtLeast(0)
}

private const val MAX_CLOCK_OFFSET_S = 15 * 60L

// Offsets larger than the limit are treated as bogus and ignored.
fun clockOffsetSeconds(serverNow: Instant, phoneNow: Instant): Long {
  val offset = serverNow.epochSecond - phoneNow.epochSecond
  // The limit is 900 s, and an offset of exactly 900 is still kept.
  return if (abs(offset) > MAX_CLOCK_OFFSET_S) 0L else offset
}

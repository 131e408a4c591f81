package fr.sytavio.lifetrack.ui.weight

import fr.sytavio.lifetrack.data.weight.WeighIn
import fr.sytavio.lifetrack.data.weight.WeighInDraft
import fr.sytavio.lifetrack.ui.targets.TargetNumbers
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/**
 * The editable state behind the pesée sheet, kept separate from the composable.
 * A user-numbers-string ([weight], [bodyFat]) and a date + time, validated here and
 * mapped to a [WeighInDraft] in the user's own [ZoneId] — the instant is derived once,
 * never re-interpreted as a fixed offset.
 *
 * The body fat % is **optional**: leaving it blank passes no body fat value. The weight
 * must parse for save to be allowed.
 *
 * The optional [note] is per-entry: [originalNote] records the note we loaded; on ADD it
 * is written as entered (or omitted when blank), on EDIT it is written only when the
 * field changed — see [toDraft].
 */
data class WeighInForm(
    val id: Long? = null,
    val date: LocalDate,
    val time: LocalTime,
    val weight: String = "",
    val bodyFat: String = "",
    val note: String = "",
    val originalNote: String = "",
) {
    /**
     * Null for both a blank and an unreadable weight, so either one blocks save through isSavable.
     */
    val weightKg: Double? get() = TargetNumbers.parse(weight)

    /** `null` = optional field left blank, OR a non-numeric value (caught by [hasUnreadableBodyFat]). */
    val bodyFatPct: Double? get() = TargetNumbers.parse(bodyFat)

    /** Non-blank weight that won't parse. */
    val hasUnreadableWeight: Boolean get() = weight.isNotBlank() && weightKg == null

    /**
     * Non-blank body-fat that won't parse — an optional field with content but no valid
     * number. Distinct from "blank", which is allowed.
     */
    val hasUnreadableBodyFat: Boolean get() = bodyFat.isNotBlank() && bodyFatPct == null

    /**
     * A null id means an add; toDraft uses this to choose between the add and edit note rules.
     */
    val isEdit: Boolean get() = id != null

    /** Save is allowed once the weight parses; the body fat field doesn't affect it. */
    val isSavable: Boolean get() = weightKg != null

    /**
     * Local date and time are resolved in the given zone. Per java.time, a time inside a DST gap
     * moves forward by the gap length, and a time in an overlap takes the earlier offset.
     */
    fun instant(zone: ZoneId): Instant = date.atTime(time).atZone(zone).toInstant()

    /** Map to a save draft. A blank or unreadable body fat is passed as `null`. */
    fun toDraft(zone: ZoneId): WeighInDraft = WeighInDraft(
        measuredAt = instant(zone),
        weightKg = weightKg,
        bodyFatPct = bodyFatPct,
        // Per-entry note. ADD: write what the field holds (blank → omitted). EDIT:
        // write only when it changed, else null. Compared trimmed so incidental
        // whitespace on an untouched note doesn't force a rewrite.
        note = if (!isEdit) note.trim().takeIf { it.isNotEmpty() }
        else note.trim().takeUnless { it == originalNote.trim() },
    )

    companion object {
        /** A blank add at a default [day]/[at]. */
        fun blank(day: LocalDate, at: LocalTime): WeighInForm =
            WeighInForm(date = day, time = at)

        /** Edit [entry], seeding the date/time (and note) from its stored [WeighIn.measuredAt]. */
        fun of(entry: WeighIn, zone: ZoneId): WeighInForm {
            // The stored instant is shown as local date and time in the user's zone, the same zone
            // instant() uses on save.
            val zoned = entry.measuredAt.atZone(zone)
            // A missing body fat becomes an empty field, which maps back to null in toDraft.
            return WeighInForm(
                id = entry.id,
                date = zoned.toLocalDate(),
                time = zoned.toLocalTime(),
                weight = TargetNumbers.format(entry.weightKg),
                bodyFat = entry.bodyFatPct?.let(TargetNumbers::format) ?: "",
                // Seeded from the entry so an edit that doesn't touch the note writes
                // no note (nullable: a weigh-in without a note).
                note = entry.note.orEmpty(),
                originalNote = entry.note.orEmpty(),
            )
        }
    }
}

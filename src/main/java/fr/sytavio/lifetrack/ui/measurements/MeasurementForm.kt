package fr.sytavio.lifetrack.ui.measurements

import fr.sytavio.lifetrack.data.measurements.BodyMeasurement
import fr.sytavio.lifetrack.data.measurements.MeasurementDraft
import fr.sytavio.lifetrack.data.measurements.MeasurementSite
import fr.sytavio.lifetrack.ui.targets.TargetNumbers
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import kotlin.math.abs

/**
 * Body-shape measurements: the add / edit form. Each site has a text field;
 * blanks are allowed, a filled field measures its site, and the date+time is
 * editable so an entry can be dated correctly. In create mode a field left
 * blank is not recorded.
 *
 * Edit semantics ride on [diff] : a field that still shows the stored value is
 * untouched, an emptied field asks to drop the site, a retyped value re-measures
 * it, a fresh field adds the site. In edit mode the form stays savable when
 * [values] is empty — blanking every field is a legitimate "wipe this dated reading".
 */
data class MeasurementForm(
    /** Null = creation, set = editing that stored measurement. */
    val id: Long? = null,
    val date: LocalDate,
    val time: LocalTime,
    /** Each site's raw text, keyed by site. Absent / blank = unmeasured. */
    val fields: Map<MeasurementSite, String> = emptyMap(),
    val note: String = "",
    /** Edit only — the stored sites, to diff what was emptied or retyped. */
    val original: Map<MeasurementSite, Double> = emptyMap(),
    /** Edit only — the stored note, to diff a wipe. */
    val originalNote: String = "",
    /**
     * Edit only — the stored date+time, to know whether the date or time was
     * touched. Null in create mode, where it doesn't apply.
     */
    val originalAt: LocalDateTime? = null,
) {
    /** True when this form edits a stored measurement rather than creating one. */
    val isEdit: Boolean get() = id != null

    /** The raw text typed for [site]. */
    fun text(site: MeasurementSite): String = fields[site].orEmpty()

    /** [site]'s field parsed to a number, or null when blank / unreadable. */
    fun parsed(site: MeasurementSite): Double? = TargetNumbers.parse(text(site))

    /** True when [site]'s text is non-blank yet isn't a readable number. */
    fun isUnreadable(site: MeasurementSite): Boolean =
        text(site).isNotBlank() && parsed(site) == null

    /** The sites showing a non-blank but unreadable value — they block the save. */
    val unreadableSites: List<MeasurementSite>
        get() = MeasurementSite.entries.filter { isUnreadable(it) }

    /** The sites with a readable value now, mapped to that value. */
    val values: Map<MeasurementSite, Double>
        get() = MeasurementSite.entries.mapNotNull { s -> parsed(s)?.let { s to it } }.toMap()

    /**
     * True when anything differs from the stored entry — a site emptied, added
     * or re-measured, the note touched, or the date/time moved. A null
     * [originalAt] skips the date/time check.
     */
    val hasChanges: Boolean
        get() = diff().isNotEmpty() ||
            note.trim() != originalNote.trim() ||
            (originalAt != null && date.atTime(time) != originalAt)

    /**
     * Save is allowed once there are no unreadable numbers and there's something
     * to do : in create mode a value to record ; in edit mode a change. A fully
     * blank create stays disabled. Emptying every field of an existing entry is
     * a real change (it wipes its dated reading), so edit mode stays savable.
     */
    val isSavable: Boolean
        get() = unreadableSites.isEmpty() && (if (isEdit) hasChanges else values.isNotEmpty())

    /** The form's date+time as an [Instant] in [zone]. */
    fun instant(zone: ZoneId): Instant = date.atTime(time).atZone(zone).toInstant()

    /** Build the save payload at the form's date+time, in [zone]. */
    fun toDraft(zone: ZoneId): MeasurementDraft = MeasurementDraft(
        measuredAt = instant(zone),
        // Editing sends the precise per-site changes ; creating sends what's there.
        values = if (isEdit) diff() else values,
        // Edit only when the note was actually touched ; a create-mode note is sent when not blank.
        note = if (isEdit) {
            // Edit mode sends null when the trimmed note is unchanged. An emptied note differs
            // from a non-blank original, so it is sent as "" rather than null, which separates a
            // wipe from an untouched note.
            note.trim().takeIf { it != originalNote.trim() }
        } else {
            // Create mode never sends an empty note: a blank or whitespace-only note becomes null.
            note.trim().takeIf { it.isNotEmpty() }
        },
    )

    /**
     * The per-site delta against [original], by numeric tolerance so a retype that
     * equals the stored value isn't saved. A blank field on a stored site maps to
     * null (drop it) ; a fresh reading to a number (add or change).
     */
    fun diff(): Map<MeasurementSite, Double?> =
        buildMap {
            // Every site is visited, not only the keys of fields. A stored site with no entry in
            // fields reads as "" and is dropped, and a site that is blank both now and in original
            // is left out entirely.
            for (s in MeasurementSite.entries) {
                // Whitespace-only text counts as blank here, as it does in isUnreadable.
                val typed = text(s)
                val was = original[s]
                when {
                    // Blank in create mode = not measured (leave null) ; blank on a
                    // stored site = drop it.
                    typed.isBlank() -> if (was != null) put(s, null)
                    // Unreadable is blocked for save (never sent) ; unchanged is skipped.
                    else -> TargetNumbers.parse(typed)?.let { n ->
                        if (was == null || !sameNumber(n, was)) put(s, n)
                    }
                }
            }
        }

    companion object {
        /**
         * The comparison is strict, so with stored 81.0, a typed 81.04 is the same value and 81.06
         * is a change.
         */
        private const val CENTIMETRE_EPSILON = 0.05

        /**
         * Differ under the display precision: typed `81,0` over stored `81.04`
         * isn't a change.
         */
        private fun sameNumber(left: Double, right: Double): Boolean =
            abs(left - right) < CENTIMETRE_EPSILON

        /** A blank measurement at [day] + [at]. */
        fun blank(day: LocalDate, at: LocalTime): MeasurementForm =
            MeasurementForm(date = day, time = at)

        /** [entry] as an edit form, its fields pre-filled in the display format. */
        fun of(entry: BodyMeasurement, zone: ZoneId): MeasurementForm {
            // The same zone must reach toDraft and instant. Otherwise an untouched date+time saves
            // as a shifted instant, even though hasChanges, which compares local values, reports
            // no move.
            val local = entry.measuredAt.atZone(zone).toLocalDateTime()
            // An untouched field stays out of diff only while parsing its formatted text lands
            // within CENTIMETRE_EPSILON of the stored value.
            return MeasurementForm(
                id = entry.id,
                date = local.toLocalDate(),
                time = local.toLocalTime(),
                fields = entry.values.mapValues { (_, v) -> TargetNumbers.format(v) },
                note = entry.note.orEmpty(),
                original = entry.values,
                originalNote = entry.note.orEmpty(),
                originalAt = local,
            )
        }
    }
}

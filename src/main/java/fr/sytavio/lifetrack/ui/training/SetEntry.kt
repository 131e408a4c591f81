package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.LiveItem
import fr.sytavio.lifetrack.data.training.LiveRepUnit
import fr.sytavio.lifetrack.data.training.LiveSet
import fr.sytavio.lifetrack.data.training.SetDraft
import kotlin.math.roundToInt
import kotlin.ranges.ClosedFloatingPointRange

/**
 * The editable values of one set for a session item, before they are saved.
 *
 * @property itemId The session item this draft belongs to.
 * @property setId The set this draft edits, or `null` for a new set.
 * @property unit Whether [amount] counts seconds or reps.
 * @property amount The repetition count or the duration in seconds, depending on [unit].
 * @property otherSide The count for the other side, or `null` when there is none.
 * @property weightKg The load in kilograms, or `null` when the equipment carries none.
 * @property speedKmh The speed in km/h, or `null` when the equipment carries none.
 * @property level The selected level, or `null`.
 * @property note A free note for this set; empty when none.
 * @property alsoReps When [unit] is seconds, the reps saved alongside, or `null`.
 * @property alsoDurationS When [unit] is reps, the duration in seconds saved alongside, or `null`.
 * @property saving Whether this draft is being saved.
 */
data class SetEntry(
    val itemId: Long,
    val setId: Long? = null,
    val unit: LiveRepUnit,
    val amount: Double,
    val otherSide: Double? = null,
    val weightKg: Double? = null,
    val speedKmh: Double? = null,
    val level: String? = null,
    val note: String = "",
    val alsoReps: Int? = null,
    val alsoDurationS: Int? = null,
    val saving: Boolean = false,
) {
    /** The step for [amount] — 5 s for a timed set, 1 for reps. */
    val amountStep: Double get() = if (unit == LiveRepUnit.SECONDS) SECONDS_STEP else 1.0

    /** The allowed range for [amount]. */
    val amountRange: ClosedFloatingPointRange<Double> get() = 0.0..(if (unit == LiveRepUnit.SECONDS) MAX_SECONDS else 999.0)

    /**
     * What this draft saves: [amount] fills the field of [unit], the other field keeps
     * [alsoReps] or [alsoDurationS]. Non-positive weight and speed and a blank note save as `null`.
     *
     * @return This draft as a [SetDraft], counts rounded and clamped.
     */
    fun toDraft(): SetDraft {
        // Both counts are rounded and clamped up front, but only the one matching unit is saved.
        // For example, 7.6 reps saves as 8, 4000 seconds saves as 3600, and a negative amount
        // saves as 0. A NaN amount makes roundToInt throw.
        val faceCount = amount.roundToInt().coerceIn(0, 999)
        val faceSeconds = amount.roundToInt().coerceIn(0, 3600)
        return SetDraft(
            sessionItemId = itemId,
            reps = if (unit == LiveRepUnit.REPS) faceCount else alsoReps,
            durationS = if (unit == LiveRepUnit.SECONDS) faceSeconds else alsoDurationS,
            weightKg = weightKg?.takeIf { it > 0.0 },
            speedKmh = speedKmh?.takeIf { it > 0.0 },
            repsOtherSide = otherSide?.roundToInt()?.coerceIn(0, 999),
            level = level,
            note = note.trim().ifEmpty { null },
        )
    }

    companion object {
        /** Fallbacks when neither the prefill nor the target gives a value. */
        private const val DEFAULT_REPS = 10
        private const val DEFAULT_SECONDS = 30
        private const val DEFAULT_SPEED_KMH = 5.0

        /**
         * A new draft for [item], opened on the prefill, else the target, else the defaults above.
         *
         * @param item The item being trained.
         * @return The new draft.
         */
        fun of(item: LiveItem): SetEntry = SetEntry(
            itemId = item.sessionItemId,
            unit = item.entryUnit,
            amount = when (item.entryUnit) {
                // A timed item with no duration in its prefill or target falls back to
                // target.repMin, which is then read as seconds.
                LiveRepUnit.SECONDS -> (item.prefill.durationS ?: item.target.durationS ?: item.target.repMin ?: DEFAULT_SECONDS).toDouble()
                // The prefill wins over the target, and the target's exact reps win over its lower
                // bound repMin.
                LiveRepUnit.REPS -> (item.prefill.reps ?: item.target.reps ?: item.target.repMin ?: DEFAULT_REPS).toDouble()
            },
            weightKg = item.startingLoad(),
            speedKmh = item.startingSpeed(),
            level = item.prefill.level ?: item.levels.firstOrNull(),
        )

        /**
         * A draft editing an already-logged set. The unit is seconds only when the set has a
         * duration and no reps; the other recorded count is kept in [alsoReps] or [alsoDurationS].
         *
         * @param item The item the set belongs to.
         * @param set The logged set being edited.
         * @return The draft, opened on the set's recorded values.
         */
        fun of(item: LiveItem, set: LiveSet): SetEntry {
            // A set with both reps and a duration opens as reps, with the duration kept in
            // alsoDurationS. A set with neither opens as reps with an amount of 0.
            val unit = if (set.durationS != null && set.reps == null) LiveRepUnit.SECONDS else LiveRepUnit.REPS
            return SetEntry(
                itemId = item.sessionItemId,
                setId = set.id,
                unit = unit,
                amount = (if (unit == LiveRepUnit.SECONDS) set.durationS else set.reps)?.toDouble() ?: 0.0,
                otherSide = set.repsOtherSide?.toDouble(),
                weightKg = set.weightKg,
                speedKmh = set.speedKmh,
                level = set.level,
                note = set.note.orEmpty(),
                alsoReps = set.reps.takeIf { unit == LiveRepUnit.SECONDS },
                alsoDurationS = set.durationS.takeIf { unit == LiveRepUnit.REPS },
            )
        }

        /**
         * The starting load: the prefill, else the target, else the first available load, else 0.
         * Returns `null` when the equipment carries no load.
         */
        private fun LiveItem.startingLoad(): Double? {
            // Null here makes toDraft save no weight. When load is carried but nothing supplies
            // one, the 0.0 fallback is also saved as null, because toDraft drops non-positive
            // weights.
            if (!equipment.carriesLoad) return null
            return prefill.weightKg
                ?: target.weightKg
                ?: equipment.availableLoadsKg.firstOrNull()
                ?: 0.0
        }

        /**
         * The starting speed: the prefill, else the first available speed, else the default.
         * Returns `null` when the equipment carries no speed.
         */
        private fun LiveItem.startingSpeed(): Double? {
            // Unlike the load, the target is not consulted for speed.
            if (!equipment.carriesSpeed) return null
            return prefill.speedKmh ?: equipment.availableSpeedsKmh.firstOrNull() ?: DEFAULT_SPEED_KMH
        }
    }
}

package fr.sytavio.lifetrack.data.journal

import fr.sytavio.lifetrack.sync.food.FoodPortion

/**
 * Behavioural metadata accompanying a journal entry: where its values come from
 * and which fields can be edited.
 */
data class EntryValues(
    val source: EntrySource,
    /** True when the macros come from a resolved record rather than free entry. */
    val derived: Boolean,
    /** Fields the user may edit. */
    val editableFields: Set<String>,
    /** Locked (derived) macro fields. */
    val lockedFields: Set<String>,
    val notice: String? = null,
    /** Available portions (base + declared). */
    val portions: List<FoodPortion> = emptyList(),
) {
    /**
     * Null when no portion is marked base, including an empty list; if several are, the first one
     * wins.
     */
    val baseUnit: String? get() = portions.firstOrNull { it.isBase }?.unit
    val declaredPortions: List<FoodPortion> get() = portions.filter { it.isDeclared }
    fun isEditable(field: String): Boolean = field in editableFields
    /**
     * Checks the macro's wire name, so it agrees with string field checks.
     */
    fun isEditable(macro: EntryMacro): Boolean = isEditable(macro.wire)

    companion object {
        /** Free entry: owner and macro fields are all editable. */
        val FREE: EntryValues =
            EntryValues(
                source = EntrySource.FREE,
                derived = false,
                editableFields = ENTRY_OWNER_FIELDS + ENTRY_MACRO_FIELDS,
                lockedFields = emptySet(),
            )

        // Locks every macro field and leaves only owner fields editable; notice and portions keep
        // their defaults.
        fun derived(source: EntrySource): EntryValues =
            EntryValues(
                source = source,
                derived = true,
                editableFields = ENTRY_OWNER_FIELDS,
                lockedFields = ENTRY_MACRO_FIELDS,
            )
    }
}

val ENTRY_OWNER_FIELDS: Set<String> = setOf("eaten_at", "meal", "name", "brand", "quantity")

/**
 * Built from the enum's wire names, so a new EntryMacro adds its field here without further edits.
 */
val ENTRY_MACRO_FIELDS: Set<String> = EntryMacro.entries.map { it.wire }.toSet()

fun JournalEntry.valueOf(macro: EntryMacro): Double? = when (macro) {
    EntryMacro.KCAL -> kcal
    EntryMacro.PROTEIN -> proteinG
    EntryMacro.CARBS -> carbsG
    EntryMacro.FAT -> fatG
    EntryMacro.FIBER -> fiberG
    EntryMacro.SUGAR -> sugarG
    EntryMacro.SAT_FAT -> satFatG
    EntryMacro.SODIUM -> sodiumMg
}

/**
 * Returns a copy and leaves the receiver unchanged; null clears every macro except kcal.
 */
fun JournalEntry.with(macro: EntryMacro, value: Double?): JournalEntry = when (macro) {
    // kcal is not nullable: a null value keeps the current one.
    EntryMacro.KCAL -> value?.let { copy(kcal = it) } ?: this
    EntryMacro.PROTEIN -> copy(proteinG = value)
    EntryMacro.CARBS -> copy(carbsG = value)
    EntryMacro.FAT -> copy(fatG = value)
    EntryMacro.FIBER -> copy(fiberG = value)
    EntryMacro.SUGAR -> copy(sugarG = value)
    EntryMacro.SAT_FAT -> copy(satFatG = value)
    EntryMacro.SODIUM -> copy(sodiumMg = value)
}

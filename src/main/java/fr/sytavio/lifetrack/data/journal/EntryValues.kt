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

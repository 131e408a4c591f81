package fr.sytavio.lifetrack.data.journal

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

package fr.sytavio.lifetrack.data.journal

/**
 * Macro d'une entrée du journal, avec son nom de champ côté serveur ([wire]).
 */
enum class EntryMacro(val wire: String) {
    KCAL("kcal"),
    PROTEIN("protein_g"),
    CARBS("carbs_g"),
    FAT("fat_g"),
    FIBER("fiber_g"),
    SUGAR("sugar_g"),
    SAT_FAT("sat_fat_g"),
    /**
     * Sodium is in milligrams; the other macros are in grams or kcal.
     */
    SODIUM("sodium_mg"),
}

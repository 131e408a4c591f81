package fr.sytavio.lifetrack.ui.foods

/** Custom-food input fields. */
enum class CustomField {
    NAME,
    BRAND,
    KCAL,
    PROTEIN,
    CARBS,
    FAT,
    FIBER,
    /**
     * From here through FVL, every entry counts as secondary in isSecondary.
     */
    SUGAR,
    SAT_FAT,
    SALT,
    SERVING,
    FVL;

    /** Whether this is one of the secondary fields (sugar, saturated fat, salt, serving, FVL). */
    val isSecondary: Boolean get() = this == SUGAR || this == SAT_FAT || this == SALT || this == SERVING || this == FVL
}

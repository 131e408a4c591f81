package fr.sytavio.lifetrack.sync.food.ocr

/**
 * The nutrients a label reading can carry.
 */
enum class LabelNutrient {
    ENERGY,
    FAT,
    SAT_FAT,
    CARBS,
    SUGAR,
    FIBER,
    PROTEIN,
    /**
     * A SALT segment may come from a sodium line, flagged by LabelSegment.sodium.
     */
    SALT,
}

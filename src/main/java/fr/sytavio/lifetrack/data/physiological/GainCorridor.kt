package fr.sytavio.lifetrack.data.physiological

/** Corridor de prise de poids gestationnelle. */
data class GainCorridor(
    val category: String,
    val categoryLabel: String,
    val prePregnancyWeightKg: Double,
    val prePregnancyBmi: Double,
    val totalMinKg: Double,
    val totalMaxKg: Double,
    val weeklyMinKg: Double,
    val weeklyMaxKg: Double,
    val expectedMinKg: Double? = null,
    val expectedMaxKg: Double? = null,
    val gainKg: Double? = null,
    val note: String = "",
    val source: String = "",
)

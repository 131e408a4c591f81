package fr.sytavio.lifetrack.data.recipes

/** Un facteur d'échelle pré-défini et son étiquette. */
data class RecipeScaleOption(
    val value: Double,
    val label: String,
)

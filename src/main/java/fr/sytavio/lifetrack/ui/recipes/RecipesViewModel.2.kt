package fr.sytavio.lifetrack.ui.recipes

import fr.sytavio.lifetrack.data.recipes.RecipeLogRequest

/** Convertit la feuille en requête ; l'échelle du lot est bornée, les poids absents valent 0. */
fun RecipeUsageSheet.toRequest(dryRun: Boolean): RecipeLogRequest = RecipeLogRequest(
    mealUKey = meal,
    eatenAt = eatenAt,
    batchScale = RecipeUsageSheet.clampScale(batchScale),
    batchWeightG = batchWeightG ?: 0.0,
    servedG = servedG ?: 0.0,
    dryRun = dryRun,
    externalId = externalId,
)

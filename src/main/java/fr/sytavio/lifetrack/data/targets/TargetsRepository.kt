/*
 * Declares suspend access to nutrition targets and suggestions; cached variants return nullable
 * values, while the others wrap results in DataResult.
 */
package fr.sytavio.lifetrack.data.targets

import fr.sytavio.lifetrack.data.DataResult

interface TargetsRepository {
    suspend fun cachedSuggestion(): TargetsSuggestion?
    suspend fun cachedTargets(): NutritionTargets?
    suspend fun suggestion(): DataResult<TargetsSuggestion>
    suspend fun targets(): DataResult<NutritionTargets>
    suspend fun save(overrides: Map<NutritionTarget, Double?>): DataResult<NutritionTargets>
}

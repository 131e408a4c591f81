package fr.sytavio.lifetrack.data.targets

import fr.sytavio.lifetrack.data.profile.BmrMethod
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Réponse du calcul des cibles : les cibles suggérées *et* leurs composantes
 * BMR/TDEE sur la même réponse. Les valeurs modifiables sont encapsulées en
 * `{ value }`.
 */
@Serializable
internal data class TargetsComputeDto(
    val date: String? = null,
    @SerialName("bmr_kcal") val bmrKcal: Double? = null,
    @SerialName("bmr_label") val bmrLabel: String? = null,
    @SerialName("tdee_kcal") val tdeeKcal: Double? = null,
    @SerialName("tdee_label") val tdeeLabel: String? = null,
    // Méthode TDEE active.
    @SerialName("tdee_method") val tdeeMethod: String? = null,
    @SerialName("calories_kcal") val calories: TargetValueDto = TargetValueDto(),
    @SerialName("protein_g") val protein: TargetValueDto = TargetValueDto(),
    @SerialName("carbs_g") val carbs: TargetValueDto = TargetValueDto(),
    @SerialName("fat_g") val fat: TargetValueDto = TargetValueDto(),
    @SerialName("fiber_g") val fiber: TargetValueDto = TargetValueDto(),
    // Préférence BMR côté serveur.
    @SerialName("bmr_method") val bmrMethod: String? = null,
    // Liste des méthodes décidée par le serveur.
    @SerialName("bmr_methods") val bmrMethods: List<BmrMethodDto> = emptyList(),
    val physiological: PhysiologicalNoteDto? = null,
) {
    /** Mappe vers le modèle domaine [TargetsSuggestion]. */
    fun toSuggestion(): TargetsSuggestion = TargetsSuggestion(
        values = mapOf(
            NutritionTarget.CALORIES to calories.value,
            NutritionTarget.FAT to fat.value,
            NutritionTarget.PROTEIN to protein.value,
            NutritionTarget.CARBS to carbs.value,
            NutritionTarget.FIBER to fiber.value,
        ),
        bmrKcal = bmrKcal,
        bmrLabel = bmrLabel?.trim()?.takeIf { it.isNotEmpty() },
        tdeeKcal = tdeeKcal,
        tdeeLabel = tdeeLabel?.trim()?.takeIf { it.isNotEmpty() },
        bmrMethod = BmrMethod.fromWire(bmrMethod) ?: BmrMethod.DEFAULT,
        // Les méthodes sans option correspondante (toOption → null) sont ignorées.
        methods = bmrMethods.mapNotNull { it.toOption() },
        physiologicalNote = physiological?.note?.trim()?.takeIf { it.isNotEmpty() },
    )
}

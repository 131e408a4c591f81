package fr.sytavio.lifetrack.data.training

/**
 * Un terme de vocabulaire enrichi : forme canonique ([value]) + libellé affichable
 * ([label]). Les champs optionnels sont absents par défaut :
 *
 * - [loadUnit] — l'unité qu'une charge saisie sous ce terme mesure ;
 * - [measure] — la mesure typée d'un équipement, quand elle est connue ;
 * - [measureLabel] — le libellé de cette mesure ;
 * - [satisfies] — les classes d'exercice satisfaites par ce terme ;
 * - [satisfiesNote] — explication affichable de [satisfies].
 */
data class VocabularyTerm(
    val value: String,
    val label: String,
    val loadUnit: String? = null,
    val measure: EquipmentMeasure? = null,
    val measureLabel: String? = null,
    val satisfies: List<String> = emptyList(),
    val satisfiesNote: String? = null,
)

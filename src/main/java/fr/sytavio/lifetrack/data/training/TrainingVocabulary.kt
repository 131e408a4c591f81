package fr.sytavio.lifetrack.data.training

/**
 * The training vocabulary: the ids the app submits, each carrying its display label.
 *
 * Equipment ids outside [EquipmentKind] are kept in [equipment] and reported by
 * [unknownEquipment].
 */
data class TrainingVocabulary(
  val schemaVersion: String = "",
  val equipment: List<VocabularyTerm> = emptyList(),
  val progressionAxis: List<VocabularyTerm> = emptyList(),
  val afterScale: List<VocabularyTerm> = emptyList(),
  val repUnit: List<VocabularyTerm> = emptyList(),
  val sessionKind: List<VocabularyTerm> = emptyList(),
  val pictos: List<String> = emptyList(),
  val weekdays: List<String> = emptyList(),
) {
  /** The served term for [kind], or null when this vocabulary does not list it. */
  fun equipmentTerm(kind: EquipmentKind): VocabularyTerm? =
    equipment.firstOrNull { it.value == kind.wire }

  /** The served equipment that maps to a known [EquipmentKind] — everything else is [unknownEquipment]. */
  val equipmentKinds: List<EquipmentKind>
    get() = equipment.mapNotNull { EquipmentKind.of(it.value) }

  /** Labels of the served equipment that no [EquipmentKind] matches. */
  val unknownEquipment: List<String>
    get() = equipment.filter { EquipmentKind.of(it.value) == null }.map { it.label }
}

package fr.sytavio.lifetrack.data.training

/** The user-owned fields of an equipment edit. */
data class EquipmentDraft(
    val kind: EquipmentKind,
    val name: String,
    val loads: EquipmentLoads,
    val notes: String? = null,
    val archived: Boolean = false,
)

package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.EquipmentKind

/**
 * Whether a usable list of physical equipment items has been confirmed for the current selection
 * yet.
 */
sealed interface GuidanceEquipment {
    /** Not yet requested for the current selection. */
    data object NotAsked : GuidanceEquipment

    /** The equipment could not be determined. */
    data object Unknown : GuidanceEquipment

    /**
     * The equipment was determined; [kinds] holds the confirmed items for the current selection.
     */
    data class Known(val kinds: List<EquipmentKind>) : GuidanceEquipment
}

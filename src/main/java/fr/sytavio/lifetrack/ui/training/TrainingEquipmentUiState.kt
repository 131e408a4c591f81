package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.TrainingEquipment
import fr.sytavio.lifetrack.data.training.TrainingVocabulary

/** Render state for the Training equipment screen. */
data class TrainingEquipmentUiState(
    val loading: Boolean = true,
    val equipment: List<TrainingEquipment> = emptyList(),
    val vocabulary: TrainingVocabulary? = null,
    /** A generic failure message, or null. A 404 is [unavailable], not an error. */
    val error: String? = null,
    /** True when the equipment read answered 404 — a notice, not a failure. */
    val unavailable: Boolean = false,
    val staleLabel: String? = null,
    /** A write is in flight. */
    val busy: Boolean = false,
    /** The equipment row awaiting delete confirmation, or null. */
    val pendingDeletion: TrainingEquipment? = null,
    val notice: TrainingNotice? = null,
) {
    /**
     * The spinner shows only while nothing else can be shown. A reload over rows already on screen
     * keeps the list instead.
     */
    val showsLoading get() = loading && equipment.isEmpty() && error == null && !unavailable
    /**
     * A failure with rows still held leaves the rows visible. The message takes over only when
     * there is nothing to show.
     */
    val showsError get() = error != null && equipment.isEmpty()
    /**
     * Needs a finished load with no error and no 404, so the empty state never overlaps the error
     * or unavailable views.
     */
    val isEmpty get() = !loading && equipment.isEmpty() && error == null && !unavailable

    val unknownKinds: List<String> get() = vocabulary?.unknownEquipment.orEmpty()
}

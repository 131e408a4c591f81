package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.TrainingItem
import fr.sytavio.lifetrack.data.training.TrainingSportType

/**
 * The editor for the sport types of one exercise.
 *
 * @property exerciseId The exercise being edited.
 * @property exerciseName The exercise's name.
 * @property selected The selected sport types.
 * @property saving Whether a save is in progress.
 */
data class SportTypesForm(
    val exerciseId: Long,
    val exerciseName: String,
    val selected: Set<TrainingSportType> = emptySet(),
    val saving: Boolean = false,
) {
    /** Whether the selection differs from [original]. */
    fun changedFrom(original: Set<TrainingSportType>): Boolean = selected != original

    companion object {
        /**
         * Seeds the editor from [item], selecting the item's recognised sport types.
         *
         * @param item The item opening the editor.
         * @return The editor, or `null` when the item has no positive exercise id.
         */
        fun of(item: TrainingItem): SportTypesForm? {
            // Items with an exercise id of zero or below have no exercise to attach sport types
            // to.
            if (item.exerciseId <= 0) return null
            // Sport type values that TrainingSportType.of does not recognise are dropped, and
            // duplicates collapse. The seeded selection can therefore be smaller than
            // item.sportTypes.
            return SportTypesForm(
                exerciseId = item.exerciseId,
                exerciseName = item.name,
                selected = item.sportTypes.mapNotNull { TrainingSportType.of(it) }.toSet(),
            )
        }
    }
}

package fr.sytavio.lifetrack.ui.training

/**
 * A request to show the guidance sheet for one exercise. [exerciseName] is carried along so the
 * sheet's content is a direct function of what was tapped.
 */
data class GuidanceSheet(
    val exerciseName: String,
    val content: ExerciseGuidanceContent,
)

package fr.sytavio.lifetrack.ui.training

/** Which value an exact entry edits. */
enum class ExactTarget { MIN, MAX, STEP, BAR, WEIGHT, WEIGHT_LIST, PLATE, SPEED_MIN, SPEED_MAX, SPEED_STEP, INCLINE }

package fr.sytavio.lifetrack.data.training

/** The measurement family a piece of equipment is edited with. */
enum class EquipmentForm { NOTHING, ADJUSTABLE, DISCRETE, BARBELL, LEVELS, SPEED }

package fr.sytavio.lifetrack.ui.training

/** Ce que la saisie au chiffre exact est en train de saisir. */
enum class LiveExactTarget { AMOUNT, OTHER_SIDE, WEIGHT, SPEED }

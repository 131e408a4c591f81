package fr.sytavio.lifetrack.ui.training

/** Les deux façons de clore une séance. */
enum class LiveClosing { FINISH, ABANDON }

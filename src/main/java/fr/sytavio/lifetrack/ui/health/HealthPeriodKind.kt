package fr.sytavio.lifetrack.ui.health

/** Métrique concernée : sommeil ou fréquence cardiaque. */
enum class HealthPeriodKind { SLEEP, HEART_RATE }

package fr.sytavio.lifetrack.data.training

/** Disque disponible : poids unitaire et nombre de paires. */
data class PlateSpec(val kg: Double, val pairs: Int = 1)

package fr.sytavio.lifetrack.data.training

/**
 * Statut d'un jour d'activité. Une valeur absente ou inconnue donne REST.
 */
enum class ActivityStatus {
    DONE,
    PLANNED,
    DONE_UNPLANNED,
    REST;

    companion object {
        /**
         * Case and surrounding spaces are ignored, so " Done " gives DONE; "missed" and "open" map
         * to PLANNED.
         */
        fun of(raw: String?): ActivityStatus = when (raw?.trim()?.lowercase()) {
            "done_unplanned" -> DONE_UNPLANNED
            "done" -> DONE
            "planned", "missed", "open" -> PLANNED
            else -> REST
        }
    }
}

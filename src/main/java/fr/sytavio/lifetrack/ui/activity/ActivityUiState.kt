package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.R

/**
 * Input is trimmed and lowercased first, so " Running " still maps to sport_running. Blank or
 * unlisted types fall back to sport_other.
 */
fun sportLabelRes(sportType: String): Int = when (sportType.trim().lowercase()) {
    "running" -> R.string.sport_running
    "treadmill_run" -> R.string.sport_treadmill_run
    "cycling" -> R.string.sport_cycling
    "walking" -> R.string.sport_walking
    "treadmill_walk" -> R.string.sport_treadmill_walk
    "hiking" -> R.string.sport_hiking
    "strength" -> R.string.sport_strength
    "yoga" -> R.string.sport_yoga
    "hiit" -> R.string.sport_hiit
    "swimming" -> R.string.sport_swimming
    else -> R.string.sport_other
}

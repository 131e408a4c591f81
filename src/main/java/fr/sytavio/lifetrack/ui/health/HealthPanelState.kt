/*
 * Picks the string resource shown when a health series is empty, by type and state. Only SLEEP has
 * its own wording; NEVER_SEEN and READY both fall to the "no data" text.
 */
package fr.sytavio.lifetrack.ui.health

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.HealthDataType

/** Message d'état vide explicite selon le type et l'état. */
fun HealthTypeStatus.emptyMessageRes(): Int = when (type) {
    HealthDataType.SLEEP -> when (state) {
        HealthDataState.CONSENT_OFF -> R.string.health_sleep_empty_consent
        HealthDataState.PERMISSION_MISSING -> R.string.health_sleep_empty_permission
        else -> R.string.health_sleep_empty_data
    }

    else -> when (state) {
        // Every type other than SLEEP gets the heart-rate wording.
        HealthDataState.CONSENT_OFF -> R.string.health_heart_empty_consent
        HealthDataState.PERMISSION_MISSING -> R.string.health_heart_empty_permission
        else -> R.string.health_heart_empty_data
    }
}

package fr.sytavio.lifetrack.sync.health

import fr.sytavio.lifetrack.sync.HealthDataType

/** Per-type consent: which Health Connect data types the user lets the app read. */
interface HealthDataPreferences {
    fun enabled(): Set<HealthDataType>

    fun setEnabled(type: HealthDataType, enabled: Boolean)

    companion object {
        /** A fixed set that ignores changes, for previews and defaults. */
        fun fixed(enabled: Set<HealthDataType> = HealthDataType.DEFAULT_ENABLED): HealthDataPreferences =
            object : HealthDataPreferences {
                override fun enabled(): Set<HealthDataType> = enabled

                override fun setEnabled(type: HealthDataType, enabled: Boolean) = Unit
            }
    }
}

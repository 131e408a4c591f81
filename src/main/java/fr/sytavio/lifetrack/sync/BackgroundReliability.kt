package fr.sytavio.lifetrack.sync

/**
 * The state read to decide which settings to display.
 *
 * None of these values proves the phone is operating properly: we observe the app's ability to
 * read in the background, then the absence of completion after several scheduled windows.
 * [minutesSinceLastSuccess] feeds [missedWindows] and then [oemInterferenceSuspected]; these are
 * signs, not diagnoses.
 *
 * @property minutesSinceLastSuccess the elapsed time since the last recorded success, or
 * null before any success — in which case no window counts as missed.
 */
data class BackgroundReliability(
    val vendor: DeviceVendor,
    val batteryOptimizationIgnored: Boolean,
    val notificationsAllowed: Boolean,
    val backgroundReadGranted: Boolean,
    val periodicWorkScheduled: Boolean,
    val minutesSinceLastSuccess: Long?,
    val expectedIntervalMinutes: Long,
) {
    /**
     * The number of complete slots between the last success and now. With a two-hour interval, *exactly*
     * two hours of absence is no anomaly yet.
     */
    val missedWindows: Int
        get() {
            // Before any success nothing counts as missed, so OEM interference is never suspected
            // yet.
            val gap = minutesSinceLastSuccess ?: return 0
            // Also avoids a division by zero when no usable interval is configured.
            if (expectedIntervalMinutes <= 0L) return 0
            // Integer division, interval 120: a gap of 120 or 239 gives 0, 240 gives 1, 360 gives
            // 2.
            return (gap / expectedIntervalMinutes - 1).coerceAtLeast(0L).toInt()
        }

    /**
     * The app can read and is scheduled, yet nothing completes over several windows: this is observed,
     * not demonstrated. The suggestions below remain conditional actions, never an accusation.
     */
    val oemInterferenceSuspected: Boolean
        get() = periodicWorkScheduled && backgroundReadGranted &&
            missedWindows >= MISSED_WINDOWS_BEFORE_SUSPICION

    /** The actions worth suggesting, each one only when its condition is observed. */
    val suggestedActions: List<OemSettingsTarget>
        get() = buildList {
            // Without Health Connect read permission, background reading fails regardless of the OEM.
            if (!backgroundReadGranted) add(OemSettingsTarget.HEALTH_CONNECT)
            // Actions appear in the order they are added here.
            if (!batteryOptimizationIgnored) add(OemSettingsTarget.BATTERY_OPTIMIZATION)
            // On Xiaomi both entries are suggested even before anything is missed; other vendors
            // get AUTOSTART only once interference is suspected.
            if (vendor == DeviceVendor.XIAOMI) {
                add(OemSettingsTarget.AUTOSTART)
                add(OemSettingsTarget.APP_BATTERY_SAVER)
            } else if (oemInterferenceSuspected) {
                add(OemSettingsTarget.AUTOSTART)
            }
            if (!notificationsAllowed) add(OemSettingsTarget.NOTIFICATIONS)
        }

    companion object {
        /** Missed windows from which OEM interference is suspected. */
        const val MISSED_WINDOWS_BEFORE_SUSPICION = 3
    }
}

/*
 * Server, device key and scheduling settings for syncing; the companion holds defaults and limits.
 */
package fr.sytavio.lifetrack.sync

data class SyncConfiguration(
    val serverUrl: String,
    val deviceKey: String,
    val syncIntervalMinutes: Long = DEFAULT_INTERVAL_MINUTES,
    val wifiOnly: Boolean = false,
    val historyDays: Int = DEFAULT_HISTORY_DAYS,
    val allowCleartext: Boolean = false,
) {
    // The device key is masked so the rendering is safe to log.
    override fun toString(): String =
        "SyncConfiguration(serverUrl=$serverUrl, deviceKey=***, " +
            "syncIntervalMinutes=$syncIntervalMinutes, wifiOnly=$wifiOnly, " +
            "historyDays=$historyDays, allowCleartext=$allowCleartext)"

    companion object {
        const val DEFAULT_INTERVAL_MINUTES = 60L
        /**
         * This class does not enforce this lower bound on the interval.
         */
        const val MIN_INTERVAL_MINUTES = 15L
        const val DEFAULT_HISTORY_DAYS = 30
        const val HISTORY_DAYS_WITHOUT_PERMISSION = 30
    }
}

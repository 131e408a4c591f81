package fr.sytavio.lifetrack.ui.main

import fr.sytavio.lifetrack.sync.ConfigurationProblem
import fr.sytavio.lifetrack.sync.ConfigurationValidator
import fr.sytavio.lifetrack.sync.SyncConfiguration

/**
 * Editable copy of the server settings.
 *
 * Holds raw user input; [toConfiguration] trims [deviceKey] and normalises
 * [serverUrl] on demand. The form keeps its own inputs independent of the
 * persisted [SyncConfiguration].
 */
data class ServerFormState(
    val serverUrl: String = "",
    val deviceKey: String = "",
    val keyVisible: Boolean = false,
    val allowCleartext: Boolean = false,
    val wifiOnly: Boolean = false,
    val intervalMinutes: Long = 60L,
    val historyDays: Int = 30,
    val urlTouched: Boolean = false,
    val keyTouched: Boolean = false,
    val submitAttempted: Boolean = false,
    val advancedExpanded: Boolean = false,
    /** Whether the server URL field is expanded. */
    val serverFieldExpanded: Boolean = false,
) {
    fun toConfiguration() = SyncConfiguration(
        serverUrl = ConfigurationValidator.normalizeServerUrl(serverUrl),
        deviceKey = deviceKey.trim(),
        syncIntervalMinutes = intervalMinutes,
        wifiOnly = wifiOnly,
        historyDays = historyDays,
        allowCleartext = allowCleartext,
    )

    /**
     * Normalising may throw; any exception is reported as SERVER_URL_MALFORMED rather than
     * crashing the form. Validation checks the same normalised URL that toConfiguration produces.
     */
    val urlProblems: List<ConfigurationProblem>
        get() = runCatching {
            ConfigurationValidator.validateServerUrl(
                ConfigurationValidator.normalizeServerUrl(serverUrl),
                allowCleartext,
            )
        }.getOrElse { listOf(ConfigurationProblem.SERVER_URL_MALFORMED) }

    val keyProblems: List<ConfigurationProblem>
        get() = ConfigurationValidator.validateDeviceKey(deviceKey.trim())

    // Only surface problems once the user has touched the field or tried to submit.
    val visibleUrlProblem: ConfigurationProblem?
        get() = urlProblems.firstOrNull().takeIf { urlTouched || submitAttempted }

    /**
     * Only the first problem is shown; null when there are none or the field is untouched.
     */
    val visibleKeyProblem: ConfigurationProblem?
        get() = keyProblems.firstOrNull().takeIf { keyTouched || submitAttempted }

    /**
     * Any exception while building or validating the configuration makes the form invalid instead
     * of propagating.
     */
    val isValid: Boolean
        get() = runCatching {
            ConfigurationValidator.validate(toConfiguration()).isEmpty()
        }.getOrDefault(false)

    val isCleartext: Boolean
        get() = ConfigurationValidator.isCleartext(toConfiguration())

    /** True when the user asked for more history than we currently have permission to read. */
    fun historyExceedsPermission(historyGranted: Boolean) = !historyGranted && historyDays > 30

    companion object {
        /**
         * Touched, submit, visibility and expansion flags start at their defaults, so a loaded
         * configuration shows no errors until edited or submitted.
         */
        fun from(configuration: SyncConfiguration) = ServerFormState(
            serverUrl = configuration.serverUrl,
            deviceKey = configuration.deviceKey,
            allowCleartext = configuration.allowCleartext,
            wifiOnly = configuration.wifiOnly,
            intervalMinutes = configuration.syncIntervalMinutes,
            historyDays = configuration.historyDays,
        )

        val INTERVAL_CHOICES = listOf(15L, 30L, 60L, 180L, 360L, 720L)
        /**
         * The defaults 60 and 30 are members of these lists. Only 90 and 365 exceed the 30-day
         * limit in historyExceedsPermission.
         */
        val HISTORY_CHOICES = listOf(7, 30, 90, 365)
    }
}

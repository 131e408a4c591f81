package fr.sytavio.lifetrack.sync

/**
 * One reason why a sync configuration is refused.
 *
 * Identifies the field without containing its value.
 */
enum class ConfigurationProblem {
    /**
     * Several of these can be reported together in one refusal.
     */
    SERVER_URL_EMPTY,
    SERVER_URL_MALFORMED,
    SERVER_URL_UNSUPPORTED_SCHEME,
    SERVER_URL_CLEARTEXT_NOT_ALLOWED,
    DEVICE_KEY_EMPTY,
    DEVICE_KEY_MALFORMED,
    INTERVAL_TOO_SHORT,
    HISTORY_DAYS_OUT_OF_RANGE,
}

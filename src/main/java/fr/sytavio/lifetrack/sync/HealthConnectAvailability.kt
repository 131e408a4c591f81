/*
 * The possible answers to whether Health Connect can be used.
 */
package fr.sytavio.lifetrack.sync

enum class HealthConnectAvailability {
    AVAILABLE,
    UPDATE_REQUIRED,
    NOT_INSTALLED,
    NOT_SUPPORTED,
}

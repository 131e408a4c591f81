/*
 * Picks which credentials a client call may sign with; every LifeTrackApiClient method defaults to
 * JWT_ONLY.
 */
package fr.sytavio.lifetrack.data.net

enum class AuthMode {
    JWT_ONLY,

    JWT_OR_DEVICE_KEY,
}

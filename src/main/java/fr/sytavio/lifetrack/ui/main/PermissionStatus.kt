/*
 * Permission states the main screen shows, derived in MainUiState.permissionStatus.
 */
package fr.sytavio.lifetrack.ui.main

enum class PermissionStatus { UNAVAILABLE, NOT_REQUESTED, REFUSED, PARTIAL, GRANTED }

/*
 * Enumerates exactly three top bar styles; no other style value can exist.
 */
package fr.sytavio.lifetrack.ui.navigation

enum class TopBarStyle { LOGO, BACK, NONE }

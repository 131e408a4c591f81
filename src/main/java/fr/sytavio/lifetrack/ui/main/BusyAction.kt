package fr.sytavio.lifetrack.ui.main

/** Which long-running action is in flight; drives busy labels + disabled buttons. */
enum class BusyAction { SAVING, CLEARING_QUEUE, FORGETTING, SCHEDULING }

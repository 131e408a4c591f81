package fr.sytavio.lifetrack.data.layout

/** The surface identifier of the phone client. */
const val SURFACE_PHONE = "phone"

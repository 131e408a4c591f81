package fr.sytavio.lifetrack.data.foods

/**
 * Private to this file, so other files cannot read this value.
 */
private const val DEFAULT_QUANTITY = 100.0

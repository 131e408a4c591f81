/*
 * Three states whose declaration order sets their ordinal and natural ordering.
 */
package fr.sytavio.lifetrack.data.training

enum class PlanStatus { PAST, CURRENT, UPCOMING }

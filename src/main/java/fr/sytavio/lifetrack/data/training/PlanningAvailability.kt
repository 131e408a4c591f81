/*
 * Value holding weekday numbers, labels, a source and a note, with every field defaulting to empty
 * or NONE.
 */
package fr.sytavio.lifetrack.data.training

data class PlanningAvailability(
    val weekdays: List<Int>          = emptyList(),
    val labels:   List<String>       = emptyList(),
    val source:   AvailabilitySource = AvailabilitySource.NONE,
    val note:     String             = ""
)

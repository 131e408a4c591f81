package fr.sytavio.lifetrack.data.training

import java.time.LocalDate

/**
 * Model of one day of the summary calendar.
 *
 * [planned] and [done] tell whether activity was planned and done that day, summed up in
 * [status]. [plannedItems] = number of items planned that day, [doneItems] = number of
 * items done, [donePlannedItems] = those among the planned ones that were actually done.
 */
data class ActivityDay(
    val date: LocalDate,
    val planned: Boolean,
    val done: Boolean,
    val status: fr.sytavio.lifetrack.data.training.ActivityStatus,
    val plannedItems: Int,
    val doneItems: Int,
    val donePlannedItems: Int = 0,
)

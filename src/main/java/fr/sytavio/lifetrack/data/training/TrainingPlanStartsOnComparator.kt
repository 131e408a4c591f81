/*
 * Orders training plans by ascending startsOn; compareValues puts nulls before any non-null value.
 */
package fr.sytavio.lifetrack.data.training

class TrainingPlanStartsOnComparator : Comparator<TrainingPlan> {
    override fun compare(o1: TrainingPlan, o2: TrainingPlan): Int {
        return compareValues(
            o1.startsOn,
            o2.startsOn
        )
    }
}

package fr.sytavio.lifetrack.data.training

/**
 * Résultat d’un appel de mutation. `Ok` transporte la valeur obtenue, `Refused` un message de refus.
 */
sealed interface PlanningWrite<out T> {
    data class Ok<T>(val value: T) : PlanningWrite<T>
    /**
     * Typed Nothing, so this one object fits any PlanningWrite<T> through out T.
     */
    data object Unavailable : PlanningWrite<Nothing>
    data class Refused(val message: String) : PlanningWrite<Nothing>
}

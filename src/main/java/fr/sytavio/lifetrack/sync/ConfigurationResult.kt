/*
 * Tells whether a configuration was saved, or refused with every problem found.
 */
package fr.sytavio.lifetrack.sync

sealed interface ConfigurationResult {
    data object Saved : ConfigurationResult
    data class Invalid(val problems: List<ConfigurationProblem>) : ConfigurationResult
}

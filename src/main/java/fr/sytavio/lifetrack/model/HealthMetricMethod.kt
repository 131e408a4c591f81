/*
 * Lists the strings a payload's method field may hold; since that field is a plain nullable
 * String, nothing enforces them.
 */
package fr.sytavio.lifetrack.model

/** Wire values for [HealthMetricPayload.method]. */
object HealthMetricMethod {
    const val MEASURED = "measured"
    const val MEAN = "mean"
    const val EXTREMUM = "extremum"
    const val ESTIMATED_P5 = "estimated_p5"
    const val TIME_IN_ZONE = "time_in_zone"
    const val SUM = "sum"
}

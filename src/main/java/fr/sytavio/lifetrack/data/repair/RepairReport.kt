/*
 * Holds the counts from one resend run, with a shared all-zero report for runs that have nothing
 * to send.
 */
package fr.sytavio.lifetrack.data.repair

/** Résultat agrégé d'un réenvoi. */
data class RepairReport(
    val sent: Int,
    val inserted: Int,
    val updated: Int,
    val duplicates: Int,
    val errors: Int,
    val errorMessages: List<String>,
) {
    /**
     * Duplicates and errors are left out, so 3 inserted and 2 updated give 5.
     */
    val changed: Int get() = inserted + updated

    companion object {
        val NOTHING_TO_SEND = RepairReport(0, 0, 0, 0, 0, emptyList())
    }
}

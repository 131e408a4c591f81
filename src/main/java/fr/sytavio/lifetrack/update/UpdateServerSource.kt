/*
 * Supplies the server that releases are read from, or null when there is none.
 */
package fr.sytavio.lifetrack.update

interface UpdateServerSource {
    suspend fun current(): UpdateServer?
}

/*
 * Session modes paired with their wire spellings.
 */
package fr.sytavio.lifetrack.data.training

enum class LiveSessionMode(val wire: String) {
    FULL("full"),
    MINIMAL("minimal");

    companion object {
        fun of(raw: String?): LiveSessionMode? {
            // The input is trimmed and lowercased, so " Full " matches FULL; null or unknown text
            // gives null.
            val key = raw?.trim()?.lowercase()
            return entries.firstOrNull { it.wire == key }
        }
    }
}

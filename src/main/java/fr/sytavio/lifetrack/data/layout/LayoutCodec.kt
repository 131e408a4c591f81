/*
 * Converts layout data to and from JSON with the shared lifeTrackJson settings: preferences are
 * read through a DTO, screen and nav changes are written as update objects, and stored layouts
 * round-trip.
 */
package fr.sytavio.lifetrack.data.layout

import fr.sytavio.lifetrack.model.lifeTrackJson

/** JSON boundary of the layout. */
object LayoutCodec {

    /**
     * Unlike decodeStored, this has no runCatching, so malformed JSON throws from decodeFromString
     * to the caller.
     */
    fun decodePreferences(body: String): LayoutPreferences =
        lifeTrackJson.decodeFromString(LayoutPreferencesDto.serializer(), body).toPreferences()

    /**
     * Writes order and removed exactly as the layout holds them; nothing is corrected against a
     * catalogue here.
     */
    fun encodeScreen(layout: ScreenLayout): String =
        lifeTrackJson.encodeToString(
            ScreenLayoutUpdate.serializer(),
            ScreenLayoutUpdate(
                layout.order,
                layout.removed,
            ),
        )

    fun encodeNav(order: List<String>): String =
        lifeTrackJson.encodeToString(NavOrderUpdate.serializer(), NavOrderUpdate(order))

    /**
     * decodeStored reads this output back.
     */
    fun encodeStored(stored: StoredLayout): String =
        lifeTrackJson.encodeToString(StoredLayout.serializer(), stored)

    /** Null on anything unreadable. */
    fun decodeStored(body: String): StoredLayout? =
        runCatching { lifeTrackJson.decodeFromString(StoredLayout.serializer(), body) }.getOrNull()
}

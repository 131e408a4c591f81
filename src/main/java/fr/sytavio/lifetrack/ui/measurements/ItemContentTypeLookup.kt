/*
 * Maps a list index to a content type by applying the given function to the item at that index.
 */
package fr.sytavio.lifetrack.ui.measurements

/** Per-item content-type lookup. */
internal class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * The index must be within items; out-of-range indexes throw from the list lookup.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Turns an index into contentType's result for the item at that position.
 */
package fr.sytavio.lifetrack.ui.weight

private class WeightScreenContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}

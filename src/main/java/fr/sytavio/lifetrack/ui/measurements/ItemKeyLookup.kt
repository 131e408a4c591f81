package fr.sytavio.lifetrack.ui.measurements

/** Per-item `key` lookup for [MeasurementsScreen]'s `items()` call. */
internal class ItemKeyLookup(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * The index must be within items; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

package fr.sytavio.lifetrack.ui.weight

/** Adapter index → stable key, so rows keep their identity as the history changes. */
private class WeightScreenKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Looks up by position, so i must be within the bounds of items.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}

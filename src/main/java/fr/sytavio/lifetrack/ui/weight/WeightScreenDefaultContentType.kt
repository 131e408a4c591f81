package fr.sytavio.lifetrack.ui.weight

/** Generic item type — the weigh-ins all render as the same kind of row. */
private object WeightScreenDefaultContentType : (Any?) -> Any? {
    /**
     * Ignores its argument and returns null for every item.
     */
    override fun invoke(p1: Any?): Any? = null
}

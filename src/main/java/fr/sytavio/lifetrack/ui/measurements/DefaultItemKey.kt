package fr.sytavio.lifetrack.ui.measurements

/** Default `contentType` of the `items()` list DSL: every item has a `null` content type. */
internal object DefaultItemKey : (Any) -> Any? {
    /**
     * Returning null puts every item in one shared content type.
     */
    override fun invoke(item: Any): Any? = null
}

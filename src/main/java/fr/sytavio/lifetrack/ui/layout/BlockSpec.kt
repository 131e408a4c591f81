package fr.sytavio.lifetrack.ui.layout

/** One layout block: its id and the string resource of its title. */
data class BlockSpec(
    val id: String,
    val titleRes: Int,
)

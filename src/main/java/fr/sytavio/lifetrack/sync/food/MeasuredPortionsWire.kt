package fr.sytavio.lifetrack.sync.food

/** Builds the creation body from this measure declaration. */
fun MeasureDeclaration.toCreateDto(): MeasuredPortionCreateDto =
    MeasuredPortionCreateDto(
        trimmedName,
        weightG,
        count,
        totalWeightG,
    )

/** The trimmed value, or null when it is null or blank. */
internal fun text(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }

package fr.sytavio.lifetrack.sync.food

/**
 * Listed in the order problem() checks them. Only the first failing check is reported.
 */
enum class MeasureProblem {

    /** Nothing to call the measurement. */
    NO_NAME,

    /** A name longer than [MeasureDeclaration.MAX_NAME_LENGTH]. */
    NAME_TOO_LONG,

    /** Counted but not weighed, or weighed but not counted. */
    HALF_MEASUREMENT,

    /** Both forms at once: a direct weight alongside a count and its total. */
    BOTH_FORMS,

    /** Neither a direct weight nor a count with its total. */
    NOTHING,

    /** A weight or count typed as zero or a wrongly signed number. */
    NOT_POSITIVE,

    /** A count above [MeasureDeclaration.MAX_COUNT]. */
    TOO_MANY,

    /** The resolved weight falls outside the accepted weight range. */
    OUT_OF_RANGE
}

package fr.sytavio.lifetrack.ui.foods

/**
 * Represents the current camera permission state.
 */
enum class CameraPermission {
    /** Permission state is not known yet. */
    UNKNOWN,

    /** Permission has been granted. */
    GRANTED,

    /** Permission has been denied, but the user can still be prompted. */
    DENIED,

    /** Permission has been permanently denied. */
    DENIED_PERMANENTLY,
}

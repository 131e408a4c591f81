package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.data.activity.ActivityCalibration
import fr.sytavio.lifetrack.data.activity.CalibrationCandidate
import fr.sytavio.lifetrack.data.activity.CalibrationPreview
import fr.sytavio.lifetrack.data.activity.ReferenceBasis
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat

/**
 * L'état du formulaire de calibrage et ses dérivations.
 *
 * L'aperçu se calcule ici, à partir de la référence saisie et de la
 * session choisie parmi les candidates.
 */
data class CalibrationForm(
    val candidates: List<CalibrationCandidate> = emptyList(),
    val selectedWorkoutId: Long? = null,
    val referenceKcal: String = "",
    val onTreadmill: Boolean = false,
    val basis: ReferenceBasis = ReferenceBasis.UNDECLARED,
    val declaredBasis: ReferenceBasis = ReferenceBasis.UNDECLARED,
    val manualOpen: Boolean = false,
    val manualPer100: String = "",
    val saving: Boolean = false,
    val error: String? = null,
) {
    /** La session choisie, à partir de laquelle la proposition est faite. */
    val selected: CalibrationCandidate?
        get() = candidates.firstOrNull { it.workoutId == selectedWorkoutId }

    /**
     * Null whenever parse rejects the typed text. This gates both the preview and
     * canSaveObservation.
     */
    val parsedReference: Double?
        get() = CalibrationPreview.parse(referenceKcal)

    /** Les kcal de repos de la session choisie : zéro sans session choisie. */
    val restKcal: Double
        get() = selected?.restKcal ?: 0.0

    /** Le rapport entre la référence saisie et la mesure de la session choisie. */
    val previewFactor: Double?
        get() = CalibrationPreview.factorOf(parsedReference, selected?.measuredKcal)

    /** Les lectures de l'aperçu, repos de la session compris. */
    val previewReadings: CalibrationPreview.Readings
        get() = CalibrationPreview.readingsOf(parsedReference, restKcal, selected?.measuredKcal)

    /**
     * Null whenever parse rejects the text, which turns off canSaveManual.
     */
    val parsedManual: Double?
        get() = CalibrationPreview.parse(manualPer100)

    /** La base choisie diffère de celle déjà déclarée. */
    val basisChanged: Boolean
        get() = basis != declaredBasis

    /** La déclaration que porte l'envoi : seulement si elle a changé. */
    val basisToSend: ReferenceBasis?
        get() = basis.takeIf { basisChanged }

    /** La question du tapis ne se pose que pour une session qui peut en venir. */
    val asksTreadmill: Boolean
        get() = selected?.mayBeOnTreadmill == true

    /**
     * Saving an observation needs a selected session, a reference that parses, and no save already
     * running.
     */
    val canSaveObservation: Boolean
        get() = !saving && selected != null && parsedReference != null

    /**
     * A manual value needs no session, only a number that parses.
     */
    val canSaveManual: Boolean
        get() = !saving && parsedManual != null

    /** Un réglage manuel saisi peut être effacé. */
    val canClearManual: Boolean
        get() = !saving && manualPer100.isNotBlank()

    companion object {
        /**
         * Le formulaire d'un calibrage déjà donné.
         *
         * Le réglage manuel s'ouvre déplié s'il est actif ou faute de
         * session candidate.
         */
        fun of(calibration: ActivityCalibration?): CalibrationForm {
            // With no calibration, candidates are empty and the basis is UNDECLARED, so the manual
            // section opens and nothing is selected.
            val candidates = calibration?.candidates.orEmpty()
            // Basis and declaredBasis start equal, so basisToSend stays null until the user picks
            // another basis.
            val declared = calibration?.referenceBasis ?: ReferenceBasis.UNDECLARED
            // The first candidate is preselected. An id that matches no candidate leaves selected
            // null and restKcal at zero.
            return CalibrationForm(
                candidates = candidates,
                selectedWorkoutId = candidates.firstOrNull()?.workoutId,
                basis = declared,
                declaredBasis = declared,
                manualOpen = candidates.isEmpty() || calibration?.isManual == true,
                manualPer100 = calibration?.manualReferenceKcalPer100
                    ?.let { LifeTrackFormat.decimal(it, 1) }.orEmpty(),
            )
        }
    }
}

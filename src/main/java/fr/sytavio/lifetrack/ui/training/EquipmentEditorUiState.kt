package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.EquipmentForm
import fr.sytavio.lifetrack.data.training.EquipmentKind
import fr.sytavio.lifetrack.data.training.EquipmentLoadMath
import fr.sytavio.lifetrack.data.training.EquipmentLoadPreview
import fr.sytavio.lifetrack.data.training.EquipmentLoads
import fr.sytavio.lifetrack.data.training.PlateSpec
import fr.sytavio.lifetrack.data.training.TrainingEquipment
import fr.sytavio.lifetrack.data.training.TrainingVocabulary
import fr.sytavio.lifetrack.data.training.VocabularyTerm

/**
 * État de l'éditeur d'un équipement personnel : le *nom*, le *type* et, selon la mécanique du
 * type, la description des charges (plage, liste, barre et plaques, paliers ou vitesses).
 * Les charges sont saisies en kilogrammes.
 */
data class EquipmentEditorUiState(
    /** Ajout d'un nouvel équipement ou modification d'un existant. */
    val isNew: Boolean = true,
    val loading: Boolean = true,
    val name: String = "",
    /** Affiche l'erreur de nom. */
    val showsNameError: Boolean = false,
    val kind: EquipmentKind = EquipmentKind.DUMBBELLS,
    // --- charges contigues [minimum .. maximum] par pas (ADJUSTABLE) ---
    val minKg: Double = 0.0,
    val maxKg: Double = 0.0,
    val stepKg: Double = 0.0,
    // --- barre olympique (BARBELL) : une barre + des paires de plaques ---
    val barKg: Double = TrainingEquipmentEditorViewModel.DEFAULT_BAR_KG,
    // --- charges discretes (DISCRETE) ---
    val weights: List<Double> = emptyList(),
    // --- saisie de la prochaine charge discrète ---
    val weightDraft: Double = 0.0,
    val plates: List<PlateSpec> = emptyList(),
    val plateKgDraft: Double = 0.0,
    val platePairsDraft: Int = TrainingEquipmentEditorViewModel.MIN_PAIRS,
    // --- paliers (LEVELS) ---
    val levels: List<String> = emptyList(),
    val levelDraft: String = "",
    // --- vitesses + pente (SPEED) ---
    val speedMinKmh: Double = TrainingEquipmentEditorViewModel.DEFAULT_SPEED_MIN_KMH,
    val speedMaxKmh: Double = TrainingEquipmentEditorViewModel.DEFAULT_SPEED_MAX_KMH,
    val speedStepKmh: Double = TrainingEquipmentEditorViewModel.DEFAULT_SPEED_STEP_KMH,
    val inclineMaxPct: Double = 0.0,
    val notes: String = "",
    val archived: Boolean = false,
    val vocabulary: TrainingVocabulary? = null,
    /** Dernier état confirmé par le serveur. */
    val saved: TrainingEquipment? = null,
    /** Vrai quand le formulaire local a été modifié depuis le dernier état confirmé. */
    val dirty: Boolean = false,
    val saving: Boolean = false,
    val error: String? = null,
    val unavailable: Boolean = false,
    val notice: TrainingNotice? = null,
    /** Saisie exacte en cours, le cas échéant. */
    val exact: ExactEntry? = null,
) {
    /** Les charges saisies, selon la mécanique. */
    val loads: EquipmentLoads
        get() = when (kind.form) {
            // A range is used only when both step and maximum are positive; the minimum may stay
            // at 0. Otherwise the discrete list is sent instead, e.g. min 2, max 0, step 2 sends
            // `weights`. When both are filled, the list is left out of the loads, which is the
            // case `hasBothDescriptions` reports.
            EquipmentForm.ADJUSTABLE ->
                if (stepKg > 0.0 && maxKg > 0.0) {
                    EquipmentLoads(minKg = minKg, maxKg = maxKg, stepKg = stepKg)
                } else {
                    EquipmentLoads(weightsKg = weights) // sans plage complète : liste discrète
                }
            EquipmentForm.DISCRETE -> EquipmentLoads(weightsKg = weights)
            // Only the bar and plates are sent; `weights` and the range fields are ignored for
            // this form.
            EquipmentForm.BARBELL -> EquipmentLoads(barKg = barKg, plates = plates)
            EquipmentForm.LEVELS -> EquipmentLoads(levels = levels)
            EquipmentForm.SPEED ->
                EquipmentLoads(
                    speedMinKmh = speedMinKmh,
                    speedMaxKmh = speedMaxKmh,
                    speedStepKmh = speedStepKmh,
                    inclineMaxPct = inclineMaxPct,
                )
            // No load description at all; every field keeps its default.
            EquipmentForm.NOTHING -> EquipmentLoads()
        }

    /** L'aperçu résolu (ce que l'utilisateur a réellement saisi), pour l'affichage « ça donne quoi ». */
    val preview: EquipmentLoadPreview
        get() = EquipmentLoadMath.preview(kind, loads)

    /** Les deux descriptions de charge (plage et liste) sont remplies. */
    val hasBothDescriptions: Boolean
        get() = kind.form == EquipmentForm.ADJUSTABLE && stepKg > 0.0 && maxKg > 0.0 && weights.isNotEmpty()

    /** Charges discretes confirmees, seulement tant que le formulaire local ne diverge pas. */
    val serverLoads: List<Double>? get() = saved?.availableLoadsKg?.takeIf { !dirty }

    /** Paliers confirmés, seulement tant que le formulaire local ne diverge pas. */
    val serverLevels: List<String>? get() = saved?.availableLevels?.takeIf { !dirty }

    /** Vitesses confirmees, avec la meme prudence que pour les autres charges serveur. */
    val serverSpeeds: List<Double>? get() = saved?.availableSpeedsKmh?.takeIf { !dirty }

    /** L'unité de charge fournie par le vocabulaire du serveur, si non vide. */
    val serverLoadUnit: String? get() = vocabulary?.equipmentTerm(kind)?.loadUnit?.takeIf { it.isNotEmpty() }

    /** Note de satisfaction fournie par le vocabulaire du serveur. */
    val serverSatisfiesNote: String? get() = vocabulary?.equipmentTerm(kind)?.satisfiesNote

    /** Le libellé fourni par le serveur pour un type d'équipement, si non vide. */
    fun serverLabel(candidate: EquipmentKind): String? =
        vocabulary?.equipment?.firstOrNull { it.value == candidate.wire }?.label?.takeIf { it.isNotEmpty() }

    /**
     * Les types proposés dans le sélecteur : ceux du vocabulaire du serveur quand il en fournit,
     * sinon tous les types connus.
     */
    val kinds: List<EquipmentKind>
        get() = vocabulary?.equipmentKinds?.takeIf { it.isNotEmpty() } ?: EquipmentKind.entries

    /**
     * The loading and error screens only apply when editing an existing item with no confirmed
     * state yet. New items never show them, and once `saved` is set a later reload or error keeps
     * the form visible.
     */
    val showsLoading: Boolean get() = loading && saved == null && isNew.not() && error == null
    val showsError: Boolean get() = error != null && saved == null && isNew.not()
    // Aucun équipement à afficher : ni chargement, ni erreur, ni état confirmé.
    val showsGone: Boolean get() = loading.not() && isNew.not() && saved == null && error == null

    // « ça donne quoi » — l'aperçu résolu sert de validation d'enregistrement.
    val canSave: Boolean
        get() = saving.not() && when (preview) {
            is EquipmentLoadPreview.Loads -> true
            is EquipmentLoadPreview.Levels -> true
            is EquipmentLoadPreview.Speeds -> true
            // A None preview still allows saving; any preview kind not listed here blocks it, as
            // does a save already in progress.
            EquipmentLoadPreview.None -> true
            else -> false
        }

    /**
     * Missing load fields fall back to the same defaults as the constructor, so a reloaded item
     * matches a fresh form. Weights and plates are sorted ascending by kg. `saved`, `dirty`,
     * `loading`, `error` and the drafts are left unchanged, so the caller sets those.
     */
    fun filledFrom(item: TrainingEquipment): EquipmentEditorUiState = copy(
        isNew = false,
        name = item.name,
        showsNameError = false,
        kind = item.kind,
        minKg = item.loads.minKg ?: 0.0,
        maxKg = item.loads.maxKg ?: 0.0,
        stepKg = item.loads.stepKg ?: 0.0,
        barKg = item.loads.barKg ?: TrainingEquipmentEditorViewModel.DEFAULT_BAR_KG,
        weights = (item.loads.weightsKg ?: emptyList()).sorted(),
        plates = (item.loads.plates ?: emptyList()).sortedBy { it.kg },
        levels = item.loads.levels ?: emptyList(),
        speedMinKmh = item.loads.speedMinKmh ?: TrainingEquipmentEditorViewModel.DEFAULT_SPEED_MIN_KMH,
        speedMaxKmh = item.loads.speedMaxKmh ?: TrainingEquipmentEditorViewModel.DEFAULT_SPEED_MAX_KMH,
        speedStepKmh = item.loads.speedStepKmh ?: TrainingEquipmentEditorViewModel.DEFAULT_SPEED_STEP_KMH,
        inclineMaxPct = item.loads.inclineMaxPct ?: 0.0,
        notes = item.notes ?: "",
        archived = item.archived,
    )
}

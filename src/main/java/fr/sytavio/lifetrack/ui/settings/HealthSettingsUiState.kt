package fr.sytavio.lifetrack.ui.settings

import fr.sytavio.lifetrack.data.calorierange.CheatDayMode
import fr.sytavio.lifetrack.data.goal.ActiveGoal
import fr.sytavio.lifetrack.data.goal.Goal
import fr.sytavio.lifetrack.data.physiological.PhysiologicalState
import fr.sytavio.lifetrack.data.profile.BmrMethod
import fr.sytavio.lifetrack.data.profile.HealthProfile
import fr.sytavio.lifetrack.data.targets.BmrMethodOption
import fr.sytavio.lifetrack.ui.setup.GoalFormState
import fr.sytavio.lifetrack.ui.setup.ProfileFormState
import fr.sytavio.lifetrack.ui.targets.TargetNumbers

/**
 * État unifié de l'écran « Santé » : le profil, l'objectif actif, la méthode BMR affichée, la plage de
 * calories (mode de cheat day et son montant) et l'état physiologique.
 *
 * Le montant de cheat day ([cheatKcal]) est gardé en texte brut et interprété via [TargetNumbers].
 */
data class HealthSettingsUiState(
    /** Vrai tant que le profil/objectif initial n'a pas été lu. */
    val loading: Boolean = true,
    val saving: Boolean = false,

    val profile: HealthProfile? = null,
    val profileForm: ProfileFormState = ProfileFormState(),
    /** Vrai si le formulaire profil est affiché. */
    val editingProfile: Boolean = false,

    /** L'objectif actif, ou `null` s'il n'y en a pas. */
    val activeGoal: ActiveGoal? = null,
    val goalForm: GoalFormState = GoalFormState(),
    val editingGoal: Boolean = false,

    /** Méthodes de BMR proposées. */
    val methods: List<BmrMethodOption> = emptyList(),
    /** Méthode actuellement sélectionnée. */
    val selectedMethod: BmrMethod? = null,

    /** Mode de cheat day tel que stocké. `null` = défaut ; affichage via [cheatModeEffective]. */
    val cheatMode: CheatDayMode? = null,
    /** Montant de cheat day éditable (kcal), conservé en texte brut (une saisie invalide reste affichée). */
    val cheatKcal: String = "",

    /** État physiologique, ou `null` s'il n'y en a pas. */
    val physiological: PhysiologicalState? = null,
    /** Mini-formulaire de saisie physiologique s'il est visible. */
    val physioForm: PhysiologicalFormState? = null,
    /** Vrai = section physiologique affichée ; faux = section masquée. */
    val physiologicalSupported: Boolean = true,

    val error: String? = null,
    val message: String? = null,
) {
    /**
     * Derived only from the loaded profile, not from profileForm, so it stays false while a first
     * profile is being typed until profile is set.
     */
    val hasProfile: Boolean get() = profile != null
    /**
     * Null whenever there is no active goal.
     */
    val goal: Goal? get() = activeGoal?.goal

    /** Le mode de cheat day **effectif** : le stocké, ou le défaut si rien n'est stocké. */
    val cheatModeEffective: CheatDayMode get() = cheatMode ?: CheatDayMode.DEFAULT

    /** Le montant de cheat day saisi, ou `null` s'il ne peut pas être interprété. */
    val parsedCheatKcal: Int? get() = TargetNumbers.parse(cheatKcal)?.toInt()

    /**
     * Activer « Enregistrer la plage » : un mode sans montant n'exige rien ; un mode qui en a besoin exige un
     * montant valide.
     */
    val canSaveCheatDay: Boolean get() = !saving && (!cheatModeEffective.needsAmount || parsedCheatKcal != null)

    /**
     * There is no separate editing flag here, unlike the profile and goal sections: setting
     * physioForm to null is what closes the mini form.
     */
    val isEditingPhysiological: Boolean get() = physioForm != null
    /**
     * Depends only on physiologicalSupported, not on whether a physiological state exists, so the
     * section is shown even when physiological is null.
     */
    val showsPhysiological: Boolean get() = physiologicalSupported
}

package fr.sytavio.lifetrack.ui.setup

import fr.sytavio.lifetrack.data.profile.ActivityLevel
import fr.sytavio.lifetrack.data.profile.HealthProfile
import fr.sytavio.lifetrack.data.profile.ProfileDraft
import fr.sytavio.lifetrack.data.profile.Sex
import fr.sytavio.lifetrack.ui.targets.TargetNumbers
import java.time.LocalDate

/**
 * État du formulaire « Mon profil », exposé par le ViewModel.
 * Volontairement **pur** (aucune dépendance Android) : il décide quand « Enregistrer » est
 * permis, indépendamment de Compose.
 *
 * Les champs texte sont gardés en `String` pour que l'utilisateur puisse taper librement (un
 * `Double` empêcherait la saisie transitoire d'un `.` ou d'un champ vide) ; la conversion
 * ([parsedHeight], [parsedBirthdate]) n'a lieu qu'à la validation.
 *
 * Les champs optionnels (`waterGoalMl`, etc.) reprennent la valeur persistée telle quelle.
 */
data class ProfileFormState(
    /** Taille en cm, saisie libre (ne se parse qu'à la validation). */
    val heightCm: String = "",
    val sex: Sex? = null,
    /** Date de naissance, saisie libre. */
    val birthdate: String = "",
    val activityLevel: ActivityLevel = ActivityLevel.SEDENTARY,
    val timezone: String = "Europe/Paris",
    val waterGoalMl: Int? = 2000,
    val calorieFloorKcal: Int? = null,
) {
    /** Taille parsée en cm, ou `null` si elle est vide/invalide. */
    val parsedHeight: Double? get() = TargetNumbers.parse(heightCm)

    /** Date de naissance parsée, ou `null` si vide/invalide. */
    val parsedBirthdate: LocalDate? get() = BirthdateInput.parse(birthdate)

    /**
     * `true` quand une date de naissance a été saisie mais reste illisible. Un champ vide ne
     * compte pas comme illisible.
     */
    val hasUnreadableBirthdate: Boolean get() = birthdate.isNotBlank() && parsedBirthdate == null

    /** Même sémantique pour la taille. */
    val hasUnreadableHeight: Boolean get() = heightCm.isNotBlank() && parsedHeight == null

    /** `true` quand les trois champs requis sont valides. */
    val isComplete: Boolean get() = parsedHeight != null &&
        sex != null &&
        parsedBirthdate != null

    /** Draft prêt pour le moteur, ou `null` si le formulaire n'est pas complet. */
    fun toDraft(): ProfileDraft? {
        // These three checks match isComplete, so toDraft returns non-null exactly when isComplete
        // is true. A blank or unreadable height stops here.
        val height = parsedHeight ?: return null
        // sex is a val, but the local copy gives the constructor a non-null Sex.
        val s = sex ?: return null
        val b = parsedBirthdate ?: return null
        // Arguments are positional and follow the ProfileDraft constructor order. waterGoalMl and
        // calorieFloorKcal are both Int?, so swapping them would still compile.
        return ProfileDraft(height, s, b, activityLevel, timezone, waterGoalMl, calorieFloorKcal, null)
    }

    /**
     * Text fields go through TargetNumbers.format and BirthdateInput.format so the parse side can
     * read them back. Optional fields and timezone are copied from the profile unchanged.
     */
    companion object {
        /** État de départ pour un profil [HealthProfile] persisté. */
        fun of(profile: HealthProfile): ProfileFormState = ProfileFormState(
            heightCm = TargetNumbers.format(profile.heightCm),
            sex = profile.sex,
            birthdate = BirthdateInput.format(profile.birthdate),
            activityLevel = profile.activityLevel,
            timezone = profile.timezone,
            waterGoalMl = profile.waterGoalMl,
            calorieFloorKcal = profile.calorieFloorKcal,
        )
    }
}

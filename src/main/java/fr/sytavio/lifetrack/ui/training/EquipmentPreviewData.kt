/*
 * Builds fixed UI states and exercises for previews: one equipment inventory (filled or empty),
 * four equipment editor states and two exercises, one from the catalogue and one hand-typed. All
 * of the inventory and editor builders share the same VOCABULARY, and the dumbbell and support
 * entries reuse the DUMBBELL_NOTCHES and SUPPORT_LEVELS lists, so editing one of those lists
 * changes every preview that shows it. bothForms is adjustable() with a min, max and step added
 * through copy, so it inherits any change made to adjustable. Both exercise builders pass some
 * TrainingExercise arguments by position after named ones; Kotlin allows this only when each
 * positional value sits in its declared slot, so reordering that constructor's parameters would
 * break them or shift their meaning.
 */
package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.EquipmentKind
import fr.sytavio.lifetrack.data.training.EquipmentLoads
import fr.sytavio.lifetrack.data.training.ExerciseCategory
import fr.sytavio.lifetrack.data.training.ExerciseUnit
import fr.sytavio.lifetrack.data.training.PlateSpec
import fr.sytavio.lifetrack.data.training.TrainingEquipment
import fr.sytavio.lifetrack.data.training.TrainingExercise
import fr.sytavio.lifetrack.data.training.TrainingVocabulary
import fr.sytavio.lifetrack.data.training.VocabularyTerm

/** Fixed equipment and exercise data for previews. */
internal object EquipmentPreviewData {

    /** The equipment terms the previews use. */
    private val VOCABULARY = TrainingVocabulary(
        equipment = listOf(
            VocabularyTerm("poids_du_corps", "Poids du corps", "—"),
            VocabularyTerm("halteres", "Haltères (une paire)", "kg par main"),
            VocabularyTerm("haltere", "Haltère unique", "kg"),
            VocabularyTerm("kettlebell", "Kettlebell", "kg"),
            VocabularyTerm("barre", "Barre", "kg au total, barre comprise"),
            VocabularyTerm("elastique", "Élastique", "niveau"),
            VocabularyTerm("machine", "Machine", "kg"),
            VocabularyTerm("support", "Support", "—"),
        ),
    )

    /** Named support surfaces, as the editor suggests them. */
    private val SUPPORT_LEVELS = listOf("plan de travail", "table", "chaise", "sol")

    /** The adjustable dumbbells' notches, ascending. */
    private val DUMBBELL_NOTCHES = listOf(2.5, 4.0, 5.0, 6.5, 8.0)

    /** A populated inventory. */
    fun filled(): TrainingEquipmentUiState {
        // Each item sets its loads twice, once inside EquipmentLoads and once in availableLoadsKg
        // or availableLevels, and the same list goes to both, so the two always agree. The
        // dumbbells and the support reuse DUMBBELL_NOTCHES and SUPPORT_LEVELS. The kettlebell gets
        // a fresh single-value list of 12.0 for each field. Every loadUnit repeats the unit text
        // of the matching VOCABULARY term: "kg par main" for the pair of dumbbells, "—" for the
        // support and "kg" for the kettlebell. The ids 1, 2 and 3 differ, so each entry stays
        // distinct. None of the three is archived.
        val equipment = listOf(
            TrainingEquipment(
                id = 1, kind = EquipmentKind.DUMBBELLS, name = "Haltères réglables",
                loads = EquipmentLoads(weightsKg = DUMBBELL_NOTCHES),
                notes = "Liste relevée partiellement sur le cadran, à compléter.",
                archived = false,
                availableLoadsKg = DUMBBELL_NOTCHES,
                loadUnit = "kg par main",
            ),
            TrainingEquipment(
                id = 2, kind = EquipmentKind.SUPPORT, name = "Plans de travail",
                loads = EquipmentLoads(levels = SUPPORT_LEVELS),
                notes = null,
                archived = false,
                availableLevels = SUPPORT_LEVELS,
                loadUnit = "—",
            ),
            TrainingEquipment(
                id = 3, kind = EquipmentKind.KETTLEBELL, name = "Kettlebell du garage",
                loads = EquipmentLoads(weightsKg = listOf(12.0)),
                notes = null,
                archived = false,
                availableLoadsKg = listOf(12.0),
                loadUnit = "kg",
            ),
        )
        // loading is passed as false here and in empty(), so both previews build a finished state
        // rather than a loading one. Every field that is not passed takes the constructor default
        // of TrainingEquipmentUiState. This is the only difference between the two builders:
        // filled supplies the three items built above, while empty relies on the equipment
        // default. Both share the same VOCABULARY instance, so the equipment terms and their units
        // match across the two previews.
        return TrainingEquipmentUiState(
            loading = false,
            equipment = equipment,
            vocabulary = VOCABULARY,
        )
    }

    /** An inventory with no equipment. */
    fun empty(): TrainingEquipmentUiState =
        TrainingEquipmentUiState(loading = false, vocabulary = VOCABULARY)

    /** Adjustable dumbbells declared as a list of notches. */
    fun adjustable(): EquipmentEditorUiState = EquipmentEditorUiState(
        isNew = true,
        saving = false,
        name = "Haltères réglables",
        kind = EquipmentKind.DUMBBELLS,
        weights = DUMBBELL_NOTCHES,
        vocabulary = VOCABULARY,
        unavailable = false,
    )

    /** The adjustable dumbbells with a min, max and step range as well. */
    fun bothForms(): EquipmentEditorUiState = adjustable().copy(
        stepKg = 2.5,
        maxKg = 25.0,
        minKg = 2.5,
    )

    /** A barbell with its bar weight and plates. */
    fun barbell(): EquipmentEditorUiState = EquipmentEditorUiState(
        isNew = false,
        saving = false,
        name = "Barre du garage",
        kind = EquipmentKind.BARBELL,
        barKg = 20.0,
        plates = listOf(PlateSpec(1.25, 1), PlateSpec(2.5, 1)),
        vocabulary = VOCABULARY,
        unavailable = false,
    )

    /** A support with its named levels. */
    fun support(): EquipmentEditorUiState = EquipmentEditorUiState(
        isNew = false,
        saving = false,
        name = "Plans de travail",
        kind = EquipmentKind.SUPPORT,
        levels = SUPPORT_LEVELS,
        vocabulary = VOCABULARY,
        unavailable = false,
    )

    /** An exercise from the catalogue. */
    fun catalogExercise() = TrainingExercise(
        id = 10,
        name = "Développé militaire debout",
        category = ExerciseCategory.STRENGTH,
        muscleGroup = "Épaules",
        ExerciseUnit.REPS,
        emptyList(),
        null,
        false,
        "developpe-militaire",
        "overhead-press",
        muscles = listOf("deltoïdes", "triceps"),
        executionSteps = listOf(
            "Debout, pieds écartés à la largeur du bassin, haltères aux épaules.",
            "Verrouille les côtes et les fessiers avant de pousser.",
            "Pousse jusqu'à bras tendus, sans bloquer les coudes.",
            "Redescends aux épaules en contrôlant la charge.",
        ),
        commonMistake = "Cambrer le dos pour compenser la charge.",
        youtubeQuery = "développé militaire haltères debout technique",
        inCatalog = true,
        compatibleEquipment = listOf(
            EquipmentKind.DUMBBELLS, EquipmentKind.DUMBBELL,
            EquipmentKind.BARBELL, EquipmentKind.MACHINE,
        ),
    )

    /** A hand-typed exercise with no catalogue entry. */
    fun handTypedExercise() = TrainingExercise(
        id = 11,
        name = "Montées de genoux sur la marche du garage",
        category = ExerciseCategory.CARDIO,
        muscleGroup = null,
        ExerciseUnit.TIME,
        emptyList(),
        null,
        false,
        null,
        "exercice",
    )
}

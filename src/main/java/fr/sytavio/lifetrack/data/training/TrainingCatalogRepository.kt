package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.DataResult
import java.time.LocalDate

/**
 * Catalogue d'entraînement — domaine TR : exercices, plans, séances,
 * complétions, tirage et activité.
 */
interface TrainingCatalogRepository {

    /** Catalogue d'exercices. */
    suspend fun exercises(): DataResult<List<TrainingExercise>>

    /** Enregistre un exercice du catalogue. */
    suspend fun saveExercise(exerciseId: Long?, draft: ExerciseDraft): TrainingWriteResult<TrainingExercise>

    /** Suppression d'un exercice du catalogue. */
    suspend fun deleteExercise(exerciseId: Long): TrainingWriteResult<Unit>

    /** Rattachement des sports pertinents à un exercice. */
    suspend fun setSportTypes(
        exerciseId: Long,
        sportTypes: List<TrainingSportType>,
    ): TrainingWriteResult<TrainingExercise>

    /** Progression d'un exercice dans la plage `[from, to]`. */
    suspend fun exerciseProgress(
        exerciseId: Long,
        from: LocalDate,
        to: LocalDate,
    ): DataResult<ExerciseProgress>

    // ── Planning : plans ──

    /** Plans de planning. */
    suspend fun plans(): DataResult<List<TrainingPlan>>

    /** Création d'un plan. */
    suspend fun createPlan(draft: PlanDraft): TrainingWriteResult<TrainingPlan>

    /** Mise à jour d'un plan. */
    suspend fun updatePlan(existing: TrainingPlan, draft: PlanDraft): TrainingWriteResult<TrainingPlan>

    /** Suppression d'un plan. */
    suspend fun deletePlan(planId: Long): TrainingWriteResult<Unit>

    // ── Séances ──────────────────────────────────────────────────────────────

    /** Séances. */
    suspend fun sessions(): DataResult<List<TrainingSession>>

    /** Création d'une séance. */
    suspend fun createSession(draft: SessionDraft): TrainingWriteResult<TrainingSession>

    /** Mise à jour d'une séance. */
    suspend fun updateSession(
        existing: TrainingSession,
        draft: SessionDraft,
    ): TrainingWriteResult<TrainingSession>

    /** Suppression d'une séance. */
    suspend fun deleteSession(sessionId: Long): TrainingWriteResult<Unit>

    // ── Réalisations / complétions ───────────────────────────────────────────

    /** Modification d'une réalisation. */
    suspend fun updateCompletion(
        completionId: Long,
        values: CompletionValues,
    ): TrainingWriteResult<Unit>

    // ── Tirage ───────────────────────────────────────────────────────────────

    /** Lance un tirage pour la date donnée. */
    suspend fun runMatching(date: LocalDate): TrainingWriteResult<MatchingRun>

    // ── Activité ─────────────────────────────────────────────────────────────

    /** Activité agrégée de la période `[from, to]`. */
    suspend fun activity(from: LocalDate, to: LocalDate): DataResult<TrainingActivity>
}

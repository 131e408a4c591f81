/*
 * Keeps the whole recipes screen in one RecipesUiState held in a MutableStateFlow: every handler
 * folds its change in with copy, and the UI reads it through the read-only state. Actions that
 * need the repository or the draft store run in viewModelScope and write their outcome back into
 * that same state. Search, draft writes and usage previews are debounced through their own Job
 * fields, where a new request cancels the pending one. The open recipe detail is tracked the same
 * way, so a late reply cannot reopen a sheet that was dismissed. Dialogs such as deletion and
 * recipient removal step through a pending value that each repository reply rewrites until the
 * action succeeds or is dropped.
 */
package fr.sytavio.lifetrack.ui.recipes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.recipes.Recipe
import fr.sytavio.lifetrack.data.recipes.RecipeDeletion
import fr.sytavio.lifetrack.data.recipes.RecipeDrafts
import fr.sytavio.lifetrack.data.recipes.RecipeLogOutcome
import fr.sytavio.lifetrack.data.recipes.RecipeLogRequest
import fr.sytavio.lifetrack.data.recipes.RecipeRecipientRemoval
import fr.sytavio.lifetrack.data.recipes.RecipeRecipientResult
import fr.sytavio.lifetrack.data.recipes.RecipeRepository
import fr.sytavio.lifetrack.data.recipes.RecipeScope
import fr.sytavio.lifetrack.data.recipes.RecipeSharing
import fr.sytavio.lifetrack.data.recipes.RecipeWriteResult
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.ui.foods.PickedFood
import java.time.Clock
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Drives the recipes screen. */
class RecipesViewModel(
    internal val repository: RecipeRepository,
    internal val drafts: RecipeDrafts,
    private val clock: Clock = Clock.systemUTC(),
    private val newKey: () -> String = { UUID.randomUUID().toString() },
    autoLoad: Boolean = true,
) : ViewModel() {

    // Internal rather than private, so module code that holds this view model can reach it;
    // RecipeSave is handed the view model itself. The now field is stamped from the clock here and
    // again on each successful load.
    internal val mutable = MutableStateFlow(
        RecipesUiState(now = clock.instant()),
    )

    /** The read-only view of the screen state. */
    val state: StateFlow<RecipesUiState> = mutable.asStateFlow()

    // Each job field keeps only the latest pending coroutine of its kind, so a newer request can
    // cancel an older one before it writes stale data into the state.
    private var searchJob: Job? = null
    private var draftJob: Job? = null
    private var previewJob: Job? = null
    private var detailJob: Job? = null

    init {
        // With autoLoad off, no load starts and loading is set to false here, so the screen does
        // not show a load that never runs.
        if (autoLoad) viewModelScope.launch { load() } else mutable.update { it.copy(loading = false) }
    }

    /** Cancels a pending search and reloads the list. */
    fun refresh() {
        // Dropping a pending debounced search stops it from firing a second identical load just
        // after this one.
        searchJob?.cancel()
        viewModelScope.launch { load() }
    }

    /** Debounces typing, then reloads the list for the new query. */
    fun onQueryChange(value: String) {
        // The query is stored before any load, because load reads the query from the state and not
        // from a parameter.
        mutable.update { it.copy(query = value) }
        searchJob?.cancel()
        // Restarting the timer on each keystroke means typing "a" then "ab" within 300 ms cancels
        // the first job while it is still in delay, so only one load runs, for "ab".
        searchJob =
            viewModelScope.launch {
                delay(SEARCH_DEBOUNCE_MILLIS)
                load()
            }
    }

    /** Filters the list by scope and reloads it at once. */
    fun onScopeChange(scope: RecipeScope) {
        mutable.update { it.copy(scope = scope) }
        // The pending search is cancelled, but nothing is lost: load reads both the stored query
        // and the new scope.
        searchJob?.cancel()
        viewModelScope.launch { load() }
    }

    internal suspend fun load() {
        // Loading is raised before the snapshot is taken, and the query and scope sent are those
        // in the state at that moment.
        mutable.update { it.copy(loading = true) }
        val current = mutable.value
        when (val result = repository.list(current.query, current.scope)) {
            is DataResult.Success -> {
                // On success the list, the stale label and the clock stamp are replaced together.
                // A reply without staleness clears an older label, because staleLabel becomes
                // null. On failure the previous recipes stay on screen and only the error changes.
                mutable.update {
                    it.copy(
                        loading = false,
                        recipes = result.value,
                        error = null,
                        staleLabel = result.staleness?.label,
                        now = clock.instant(),
                    )
                }
            }
            is DataResult.Failure -> mutable.update { it.copy(loading = false, error = result.message) }
        }
    }

    /** Shows a recipe at once and upgrades it from the detail in the background. */
    fun onRecipeOpened(recipeId: Long) {
        // The row already in the list is shown at once. If the id is not in the loaded list,
        // detail starts as null until the repository replies.
        val listed = mutable.value.recipes.firstOrNull { it.id == recipeId }
        mutable.update { it.copy(detail = listed, detailLoading = true) }
        // Cancelling the previous detail job stops a slower reply for another recipe from
        // replacing this one.
        detailJob?.cancel()
        detailJob = viewModelScope.launch {
            // A success swaps in the full detail, and a failure closes the sheet with a notice.
            // Either way, reloadSharing runs afterwards in the same job, so it is cancelled with
            // it.
            when (val result = repository.detail(recipeId)) {
                is DataResult.Success -> mutable.update { it.copy(detail = result.value, detailLoading = false) }
                // The recipe vanished while it was open.
                is DataResult.Failure ->
                    mutable.update { it.copy(detail = null, detailLoading = false, message = message(R.string.recipes_gone)) }
            }
            // The detail lists the recipients, so they are fetched again with it.
            reloadSharing()
        }
    }

    // Cancelling first stops an in-flight detail reply, and the sharing reload chained to it, from
    // reopening the sheet after it was closed.
    fun onDetailDismissed() {
        detailJob?.cancel()
        mutable.update { it.copy(detail = null, detailLoading = false) }
    }

    // ---- editor -------------------------------------------------------------------------

    /** Opens the editor for a new recipe, or for [recipe]. A stored draft worth restoring wins
     *  over both, but only when it belongs to that same recipe. */
    fun onEditorOpened(recipe: Recipe? = null) {
        // The draft store is read in a coroutine, so the editor appears only after that read
        // returns.
        viewModelScope.launch {
            val draft = drafts.read()
            val opened =
                when {
                    // Only a draft of THIS recipe (or a new-recipe draft for a new recipe) is resumed.
                    draft != null && draft.isWorthRestoring && draft.recipeId == recipe?.id ->
                        RecipeEditor.of(draft)
                    // For example, opening recipe 7 while the stored draft belongs to recipe 9
                    // opens recipe 7 as saved. The draft for 9 is not cleared here. Opening a new
                    // recipe resumes only a draft whose recipeId is null.
                    recipe != null -> RecipeEditor.of(recipe)
                    else -> RecipeEditor()
                }
            mutable.update { it.copy(editor = opened) }
        }
    }

    /** Closes the editor, keeping any in-progress draft for the next opening. */
    fun onEditorDismissed() = mutable.update { it.copy(editor = null) }

    /** Throws the draft away and says so. */
    fun onDraftDiscarded() {
        // The pending debounced write is cancelled before clearing, or it could land after clear
        // and bring the discarded draft back.
        draftJob?.cancel()
        viewModelScope.launch { drafts.clear() }
        mutable.update { it.copy(editor = null, message = message(R.string.recipes_draft_dropped)) }
    }

    /** Applies an edit to the open editor and persists the result as a recovery draft. Debounced. */
    fun onEditorChange(transform: (RecipeEditor) -> RecipeEditor) {
        // The transform runs only while an editor is open, so with no editor nothing changes.
        // persistDraft then returns early because it reads a null editor.
        mutable.update { state -> state.copy(editor = state.editor?.let(transform)) }
        persistDraft()
    }

    /** Opens the food picker to find one of the recipe's ingredients. */
    fun onPickerOpened(door: IngredientDoor) = onEditorChange { it.copy(picking = door) }

    /** Re-points the picker without closing it; does nothing while the picker is closed. */
    fun onPickerDoorChanged(door: IngredientDoor) =
        onEditorChange { editor ->
            if (editor.picking != null) editor.copy(picking = door) else editor
        }

    /** Closes the picker. */
    fun onPickerDismissed() = onEditorChange { it.copy(picking = null) }

    /** Appends the picked food as an ingredient line and closes the picker. */
    fun onIngredientPicked(picked: PickedFood) {
        // The ingredient is appended at the end, and the picker closes in the same edit. The
        // confirmation message is set afterwards in a separate update.
        onEditorChange { editor ->
            editor.copy(
                ingredients = editor.ingredients + EditorIngredient.of(picked),
                picking = null,
            )
        }
        mutable.update { it.copy(message = message(R.string.recipes_ingredient_added)) }
    }

    // Ingredients after the removed index shift down by one, so editingIndex is reset. An index
    // outside the list removes nothing but still clears editingIndex.
    fun onIngredientRemoved(index: Int) =
        onEditorChange { editor ->
            editor.copy(ingredients = editor.ingredients.filterIndexed { i, _ -> i != index }, editingIndex = null)
        }

    /** Rewrites the quantity text of the ingredient line at [index]. */
    fun onIngredientQuantityChange(index: Int, text: String) =
        onEditorChange { editor ->
            editor.copy(
                ingredients =
                    editor.ingredients.mapIndexed { i, ingredient ->
                        if (i == index) ingredient.copy(quantityText = text) else ingredient
                    },
            )
        }

    // ---- save ---------------------------------------------------------------------------

    /** Saves the editor when it can be saved. A refusal is shown and the editor is kept. */
    fun onSave() {
        // The editor is captured once here. The saving copy and the RecipeSave run both use this
        // snapshot, not later state.
        val editor = mutable.value.editor
        if (editor == null || !editor.canSave) return
        // A refusal turns saving off on the editor, if it is still open.
        draftJob?.cancel()
        // Cancelling the draft timer first keeps a debounced write of pre-save edits from racing
        // the save.
        mutable.update { it.copy(editor = editor.copy(saving = true)) }
        // RecipeSave creates or updates, clears the draft before the editor closes and reloads.
        viewModelScope.launch {
            // Once run returns, an editor still in the state means the save did not close it, so
            // the open edits are written back as the recovery draft.
            RecipeSave(editor, this@RecipesViewModel).run()
            // A refused save leaves the editor open: its edits go back to the recovery draft.
            if (mutable.value.editor != null) persistDraft()
        }
    }

    /** Writes the open editor as the recovery draft once edits settle. */
    private fun persistDraft() {
        // The editor is captured when persistDraft is called, and that snapshot is what gets
        // written. For example, edits at 0, 200 and 400 ms restart the 500 ms timer each time, so
        // a single write lands at about 900 ms.
        val editor = mutable.value.editor ?: return
        draftJob?.cancel()
        draftJob =
            viewModelScope.launch {
                delay(DRAFT_DEBOUNCE_MILLIS)
                drafts.write(editor.toStored())
            }
    }

    /** Copies a recipe, shows the copy and reloads the list. */
    fun onCopy(recipeId: Long) {
        viewModelScope.launch {
            // A saved copy replaces whatever detail is open and is announced before the list
            // reloads. A refusal only sets the screen error.
            when (val result = repository.copy(recipeId)) {
                is RecipeWriteResult.Saved -> {
                    mutable.update { it.copy(detail = result.recipe, message = message(R.string.recipes_copied)) }
                    load()
                }
                is RecipeWriteResult.Refused -> mutable.update { it.copy(error = result.message) }
            }
        }
    }

    // ---- deletion -----------------------------------------------------------------------

    fun onDeleteRequested(recipe: Recipe) =
        mutable.update { it.copy(pendingDeletion = PendingRecipeDeletion(recipe)) }

    fun onDeleteDismissed() = mutable.update { it.copy(pendingDeletion = null) }

    /** Deletes the pending recipe; a blocked deletion only closes the dialog. */
    fun onDeleteConfirmed() {
        // A blocked deletion was already refused by the repository, so confirming again just
        // closes the dialog without another call.
        val pending = mutable.value.pendingDeletion ?: return
        if (pending.blocked) {
            mutable.update { it.copy(pendingDeletion = null) }
            return
        }
        viewModelScope.launch {
            // The first call sends the detach value the pending deletion was created with.
            // StillUsed turns detach on and records the linked entries, so the next confirm
            // retries with detach. UsedByOthers marks the dialog blocked, and Failed closes it
            // with a screen error.
            when (val deletion = repository.delete(pending.recipe.id, pending.detach)) {
                RecipeDeletion.Deleted -> {
                    mutable.update {
                        it.copy(detail = null, pendingDeletion = null, message = message(R.string.recipes_deleted))
                    }
                    load()
                }
                is RecipeDeletion.StillUsed ->
                    mutable.update {
                        it.copy(
                            pendingDeletion =
                                pending.copy(detach = true, linkedEntries = deletion.linkedEntries, message = deletion.message),
                        )
                    }
                is RecipeDeletion.UsedByOthers ->
                    mutable.update {
                        it.copy(pendingDeletion = pending.copy(blocked = true, message = deletion.message))
                    }
                is RecipeDeletion.Failed ->
                    mutable.update { it.copy(error = deletion.message, pendingDeletion = null) }
            }
        }
    }

    // ---- usage --------------------------------------------------------------------------

    fun onUsageOpened(recipe: Recipe, meal: Meal) {
        // Every opening gets a fresh key from newKey. That key is the externalId sent with each
        // request and used to spot replies meant for an earlier sheet.
        mutable.update { it.copy(usage = RecipeUsageSheet.open(recipe, meal, clock.instant(), newKey())) }
        requestPreview()
    }

    fun onUsageDismissed() {
        // The pending preview is cancelled so it cannot run against a sheet that is gone.
        previewJob?.cancel()
        mutable.update { it.copy(usage = null) }
    }

    fun onUsageChange(transform: (RecipeUsageSheet) -> RecipeUsageSheet) {
        // Every change, however small, restarts the preview timer, so the preview follows the
        // latest sheet values.
        mutable.update { state -> state.copy(usage = state.usage?.let(transform)) }
        requestPreview()
    }

    // The chosen scale goes through the same clampScale bound that toRequest applies, and the
    // custom scale input closes.
    fun onScaleChosen(value: Double) =
        onUsageChange { it.copy(batchScale = RecipeUsageSheet.clampScale(value), customScaleOpen = false) }

    /** Debounces a preview of the usage sheet, or clears the old preview when none is possible. */
    private fun requestPreview() {
        // The sheet is captured now. The dry-run request and the staleness check below both
        // compare against this snapshot.
        val usage = mutable.value.usage ?: return
        previewJob?.cancel()
        // A sheet that cannot be previewed loses its old preview, batch and spinner, so numbers
        // from earlier inputs are not left showing.
        if (!usage.canPreview) {
            mutable.update { state -> state.copy(usage = state.usage?.copy(preview = null, batch = null, previewing = false)) }
            return
        }
        previewJob =
            viewModelScope.launch {
                delay(PREVIEW_DEBOUNCE_MILLIS)
                // The spinner is raised only after the 350 ms delay survives, so quick edits never
                // flash it.
                mutable.update { state -> state.copy(usage = state.usage?.copy(previewing = true)) }
                // dryRun true asks the repository to compute the result without logging it.
                val outcome = repository.log(usage.recipe.id, usage.toRequest(true))
                mutable.update { state ->
                    val current = state.usage
                    // A reply for a sheet that was closed or reopened meanwhile is dropped.
                    if (current == null || current.externalId != usage.externalId) {
                        // A sheet with a different externalId was reopened, and a null sheet was
                        // closed. In both cases the state is returned unchanged.
                        state
                    } else {
                        // Computed replaces the preview, batch and nutriscore and clears any
                        // earlier preview error. Refused keeps the last preview values and only
                        // adds the error text.
                        when (outcome) {
                            is RecipeLogOutcome.Computed ->
                                state.copy(
                                    usage =
                                        current.copy(
                                            preview = outcome.response.computation,
                                            batch = outcome.response.batch,
                                            nutriscore = outcome.response.nutriscore,
                                            previewing = false,
                                            previewError = null,
                                        ),
                                )
                            is RecipeLogOutcome.Refused ->
                                state.copy(usage = current.copy(previewing = false, previewError = outcome.message))
                        }
                    }
                }
            }
    }

    /** Logs the usage sheet for real. */
    fun onUsageSubmit() {
        // The sheet is captured before submitting. A refusal restores this snapshot with
        // submitting off, not any edits made in the meantime.
        val usage = mutable.value.usage
        if (usage == null || !usage.canSubmit) return
        // Cancelling the preview keeps a late dry-run reply from rewriting the sheet while the
        // real log is in flight.
        previewJob?.cancel()
        mutable.update { it.copy(usage = usage.copy(submitting = true)) }
        viewModelScope.launch {
            // The same externalId as the previews is sent, now with dryRun false. Success closes
            // the sheet and announces the log.
            when (val outcome = repository.log(usage.recipe.id, usage.toRequest(false))) {
                is RecipeLogOutcome.Computed ->
                    mutable.update { it.copy(usage = null, message = message(R.string.recipes_logged)) }
                is RecipeLogOutcome.Refused ->
                    mutable.update { it.copy(error = outcome.message, usage = usage.copy(submitting = false)) }
            }
        }
    }

    // ---- sharing ------------------------------------------------------------------------

    fun onSharingOpened() {
        // The old screen error is cleared when the sharing view opens. reloadSharing turns
        // sharingLoading off on both success and failure.
        mutable.update { it.copy(error = null, sharingLoading = true) }
        viewModelScope.launch { reloadSharing() }
    }

    // Failure keeps the previous sharing list and shows the error at screen level.
    private suspend fun reloadSharing() {
        when (val result = repository.sharing()) {
            is DataResult.Success -> mutable.update { it.copy(sharing = result.value, sharingLoading = false) }
            is DataResult.Failure -> mutable.update { it.copy(error = result.message, sharingLoading = false) }
        }
    }

    // Editing the field clears its refusal text at once.
    fun onRecipientDraftChange(value: String) =
        mutable.update { it.copy(recipientDraft = value, recipientError = null) }

    fun onAddRecipient() {
        // The typed value is trimmed, and a blank value is ignored. The addingRecipient check
        // turns away a second tap while an add is still in flight.
        val identifier = mutable.value.recipientDraft.trim()
        if (identifier.isNotBlank() && !mutable.value.addingRecipient) {
            addRecipient(identifier, null)
        }
    }

    fun onAddRecipientById(userId: Long) {
        // Adding by id is refused while another add is running, whichever way that add started.
        if (mutable.value.addingRecipient) return
        addRecipient(null, userId)
    }

    private fun addRecipient(identifier: String?, userId: Long?) {
        // The flag is raised synchronously before the launch, so the guards in both entry points
        // see it immediately.
        mutable.update { it.copy(addingRecipient = true, recipientError = null) }
        viewModelScope.launch {
            // Exactly one of identifier and userId is non-null, depending on the entry point. On
            // Added, the typed draft is emptied and the sharing list is fetched again.
            when (val result = repository.addRecipient(identifier, userId)) {
                is RecipeRecipientResult.Added -> {
                    mutable.update {
                        it.copy(
                            recipientDraft = "",
                            addingRecipient = false,
                            recipientError = null,
                            message = message(R.string.recipes_sharing_added, result.recipient.displayName),
                        )
                    }
                    // The reload runs after the confirmation is set, so the message does not wait
                    // for the list.
                    reloadSharing()
                }
                is RecipeRecipientResult.NotFound -> refuseRecipient(result.message, identifier)
                is RecipeRecipientResult.IsSelf -> refuseRecipient(result.message, identifier)
                is RecipeRecipientResult.Failed -> refuseRecipient(result.message, identifier)
            }
        }
    }

    /** A typed recipient gets the refusal beside its field; one added by id gets a screen error. */
    private fun refuseRecipient(message: String, identifier: String?) =
        mutable.update { state ->
            if (identifier != null) {
                // A non-null identifier means the recipient was typed, so the refusal goes beside
                // the field.
                state.copy(addingRecipient = false, recipientError = message)
            } else {
                // A null identifier means the add came by user id, which has no field to show the
                // refusal next to.
                state.copy(error = message, addingRecipient = false)
            }
        }

    // The pending removal starts from the recipient alone. Its revoke flag is whatever
    // PendingRecipientRemoval gives it by default.
    fun onRemoveRecipientRequested(recipient: RecipeSharing) =
        mutable.update { it.copy(pendingRecipientRemoval = PendingRecipientRemoval(recipient)) }

    fun onRemoveRecipientDismissed() = mutable.update { it.copy(pendingRecipientRemoval = null) }

    fun onRemoveRecipientConfirmed() {
        val pending = mutable.value.pendingRecipientRemoval ?: return
        viewModelScope.launch {
            // StillGranted turns revoke on and lists the recipes still granted, so the next
            // confirm retries with revoke. Failed closes the dialog with a screen error.
            when (val removal = repository.removeRecipient(pending.recipient.userId, pending.revoke)) {
                RecipeRecipientRemoval.Removed -> {
                    mutable.update {
                        it.copy(
                            pendingRecipientRemoval = null,
                            message = message(R.string.recipes_sharing_removed, pending.recipient.displayName),
                        )
                    }
                    // The sharing list is fetched after removal instead of dropping the row
                    // locally.
                    reloadSharing()
                }
                is RecipeRecipientRemoval.StillGranted ->
                    mutable.update {
                        it.copy(
                            pendingRecipientRemoval =
                                pending.copy(
                                    revoke = true,
                                    grantedRecipes = removal.grantedRecipes,
                                    message = removal.message,
                                ),
                        )
                    }
                is RecipeRecipientRemoval.Failed ->
                    mutable.update { it.copy(error = removal.message, pendingRecipientRemoval = null) }
            }
        }
    }

    fun onAlwaysShareChange(userId: Long, alwaysShare: Boolean) {
        viewModelScope.launch {
            // On success only that recipient's entry is swapped for the returned value, and the
            // recipe list is then reloaded.
            when (val result = repository.setAlwaysShare(userId, alwaysShare)) {
                is DataResult.Success -> {
                    mutable.update { state ->
                        state.copy(sharing = state.sharing.map { if (it.userId == userId) result.value else it })
                    }
                    load()
                }
                is DataResult.Failure -> mutable.update { it.copy(error = result.message) }
            }
        }
    }

    fun onShareChange(recipeId: Long, userId: Long, shared: Boolean) {
        viewModelScope.launch {
            // On success onRecipeOpened reopens that recipe's detail, which also refreshes
            // sharing, and then the list reloads. This opens the detail sheet even if it was
            // closed.
            when (val result = repository.setShare(recipeId, userId, shared)) {
                is DataResult.Success -> {
                    onRecipeOpened(recipeId)
                    load()
                }
                is DataResult.Failure -> mutable.update { it.copy(error = result.message) }
            }
        }
    }

    // Clears the current message once the UI has shown it.
    fun onMessageShown() = mutable.update { it.copy(message = null) }

    // Clears the screen error once the UI has shown it.
    fun onErrorShown() = mutable.update { it.copy(error = null) }

    // Pairs the string resource and its optional format argument with the current clock millis, so
    // two messages with the same text still carry different values.
    internal fun message(textRes: Int, arg: String? = null): RecipeMessage =
        RecipeMessage(clock.millis(), textRes, arg)

    private companion object {
        // Wait after the last keystroke before the list reloads.
        const val SEARCH_DEBOUNCE_MILLIS = 300L
        // Wait after the last sheet change before a dry-run preview is requested.
        const val PREVIEW_DEBOUNCE_MILLIS = 350L
        // Wait after the last editor change before the recovery draft is written.
        const val DRAFT_DEBOUNCE_MILLIS = 500L
    }
}

/** Convertit la feuille en requête ; l'échelle du lot est bornée, les poids absents valent 0. */
fun RecipeUsageSheet.toRequest(dryRun: Boolean): RecipeLogRequest = RecipeLogRequest(
    meal = meal,
    eatenAt = eatenAt,
    batchScale = RecipeUsageSheet.clampScale(batchScale),
    batchWeightG = batchWeightG ?: 0.0,
    servedG = servedG ?: 0.0,
    dryRun = dryRun,
    externalId = externalId,
)

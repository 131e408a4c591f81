package fr.sytavio.lifetrack.ui.foods

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.foods.FoodDeletion
import fr.sytavio.lifetrack.data.foods.FoodsRepository
import fr.sytavio.lifetrack.data.foods.RecentFood
import fr.sytavio.lifetrack.data.nutriscore.NutriScale
import fr.sytavio.lifetrack.sync.food.BarcodeNormalizer
import fr.sytavio.lifetrack.sync.food.Cooking
import fr.sytavio.lifetrack.sync.food.CookingDeclaration
import fr.sytavio.lifetrack.sync.food.CustomProductDraft
import fr.sytavio.lifetrack.sync.food.FoodLogRequest
import fr.sytavio.lifetrack.sync.food.FoodLogResult
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.sync.food.FrequentFood
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.PortionChoice
import fr.sytavio.lifetrack.sync.food.ProductLookup
import fr.sytavio.lifetrack.sync.food.ocr.LabelReading
import fr.sytavio.lifetrack.sync.food.ocr.NutritionLabelParser
import fr.sytavio.lifetrack.ui.cooking.CookingForm
import fr.sytavio.lifetrack.ui.journal.JournalDates
import fr.sytavio.lifetrack.ui.measure.MeasureForm
import java.time.Clock
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State holder for the Foods screen: the search field, the recent/frequent sections, the scanner,
 * the portion sheet, custom foods, the confirmation banner and the offline counter, all in one
 * state flow. Network and database I/O is launched from `viewModelScope` and folded back into the
 * state when it lands.
 *
 * The ViewModel never touches the camera. The screen reports scanner decodes and the manual
 * keypad's digits here.
 */
class FoodsViewModel(
    private val repository: FoodsRepository,
    private val clock: Clock = Clock.systemUTC(),
    private val purpose: FoodPurpose = FoodPurpose.JOURNAL,
    private val keys: () -> String = { UUID.randomUUID().toString() },
    private val tickMillis: Long = TICK_MILLIS,
) : ViewModel() {

    internal val _state = MutableStateFlow(FoodsUiState(purpose = purpose, now = clock.instant()))
    val state: StateFlow<FoodsUiState> = _state.asStateFlow()

    private var searchJob: Job? = null
    private var bannerJob: Job? = null
    private var confirmationCounter = 0L

    // -- Lifecycle ----------------------------------------------------------

    init {
        observePending()
        startClockTicker()
        refreshSections()
    }

    private fun observePending() {
        viewModelScope.launch {
            // The pending counter follows the repository flow for the ViewModel's whole lifetime.
            repository.pendingCount().collect { count -> _state.update { it.copy(pendingCount = count) } }
        }
    }

    /** Re-stamps "now" every [tickMillis] so relative times on screen do not freeze. */
    private fun startClockTicker() {
        // A non-positive tick turns the ticker off rather than spinning in a tight loop.
        if (tickMillis <= 0) {
            return
        }
        viewModelScope.launch {
            while (true) {
                // The first re-stamp comes one tick after construction; until then "now" is the
                // instant the initial state was built with.
                delay(tickMillis)
                _state.update { it.copy(now = clock.instant()) }
            }
        }
    }

    // -- Search -------------------------------------------------------------

    /** Searches only once typing has paused for [SEARCH_DEBOUNCE_MILLIS]. */
    fun onQueryChange(query: String) {
        // The raw text is kept for the field. Any earlier error is cleared and the pending search
        // cancelled before the length check.
        _state.update { it.copy(search = it.search.copy(query = query, errorMessage = null)) }
        searchJob?.cancel()

        // Queries under two characters after trimming, such as " a ", clear the results without
        // searching; the pending search was already cancelled above.
        if (query.trim().length < SearchState.MIN_QUERY) {
            // Too short to search: clear the results.
            _state.update { it.copy(search = it.search.copy(running = false, results = emptyList())) }
            return
        }

        // Loading shows during the debounce pause too, not only while the request runs.
        _state.update { it.copy(search = it.search.copy(running = true)) }
        searchJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MILLIS)
            // The trimmed query is searched, matching the trimmed form runSearch compares against.
            runSearch(query.trim())
        }
    }

    fun onClearQuery() {
        searchJob?.cancel()
        _state.update { it.copy(search = SearchState()) }
    }

    /** Re-runs the search for the current query. */
    fun onRetrySearch() {
        val query = _state.value.search.trimmed
        if (query.length < SearchState.MIN_QUERY) {
            return
        }
        searchJob?.cancel()
        _state.update { it.copy(search = it.search.copy(running = true, errorMessage = null)) }
        // A retry runs at once, without the debounce.
        searchJob = viewModelScope.launch { runSearch(query) }
    }

    /** The result is only kept if the query is still the one on screen. */
    private suspend fun runSearch(query: String) {
        // When the result lands it is applied only if the trimmed query on screen still equals the
        // one searched. Otherwise the state is left untouched, so loading, results and error keep
        // belonging to the newer query.
        when (val result = repository.search(query)) {
            is DataResult.Success -> _state.update {
                if (it.search.trimmed == query) {
                    it.copy(search = it.search.copy(running = false, results = result.value))
                } else {
                    it
                }
            }

            is DataResult.Failure -> _state.update {
                if (it.search.trimmed == query) {
                    it.copy(search = it.search.copy(running = false, errorMessage = result.message))
                } else {
                    it
                }
            }
        }
    }

    // -- Recents & frequents -----------------------------------------------

    fun refreshSections() {
        // The two sections load in separate coroutines, so one failing or slow does not hold back
        // the other. A stale result carries its staleness label into the section.
        viewModelScope.launch {
            // Fetched before the update: update may run its block more than once.
            val fetched = repository.frequents()
            _state.update {
                it.copy(
                    frequents = when (fetched) {
                        is DataResult.Success -> SectionState.Ready(fetched.value, fetched.staleness?.label)
                        is DataResult.Failure -> SectionState.Failed(fetched.message)
                    },
                )
            }
        }
        viewModelScope.launch {
            // Fetched before the update: update may run its block more than once.
            val fetched = repository.recents()
            _state.update {
                it.copy(
                    recents = when (fetched) {
                        is DataResult.Success -> SectionState.Ready(fetched.value, fetched.staleness?.label)
                        is DataResult.Failure -> SectionState.Failed(fetched.message)
                    },
                )
            }
        }
    }

    // -- Scanner ------------------------------------------------------------

    fun onCameraPermissionResult(granted: Boolean, canAskAgain: Boolean) {
        _state.update {
            it.copy(
                cameraPermission = when {
                    granted -> CameraPermission.GRANTED
                    canAskAgain -> CameraPermission.DENIED
                    else -> CameraPermission.DENIED_PERMANENTLY
                },
            )
        }
    }

    // A plain check carries no can-ask-again flag. A denial only demotes GRANTED to DENIED, and
    // DENIED or DENIED_PERMANENTLY are kept as they were.
    fun onCameraPermissionChecked(granted: Boolean) {
        _state.update {
            it.copy(
                cameraPermission = when {
                    granted -> CameraPermission.GRANTED
                    it.cameraPermission == CameraPermission.GRANTED -> CameraPermission.DENIED
                    else -> it.cameraPermission
                },
            )
        }
    }

    fun onToggleTorch() {
        _state.update { it.copy(torchOn = !it.torchOn) }
    }

    /** Decodes only count while scanning is active; codes that do not normalise are dropped. */
    fun onBarcodeDetected(raw: String) {
        if (!_state.value.scanningActive) {
            return
        }
        val barcode = BarcodeNormalizer.normalize(raw) ?: return
        resolve(barcode)
    }

    fun onOpenManualBarcode() {
        // Opening the keypad puts the scanner back to plain scanning behind it.
        _state.update { it.copy(manualBarcode = ManualBarcode(), scan = ScanState.Scanning) }
    }

    fun onManualBarcodeChange(value: String) {
        // Keep only digits, at most [MAX_BARCODE] of them, so the field never holds something
        // that could not be submitted as a barcode.
        val digits = value.filter { it.isDigit() }.take(MAX_BARCODE)
        _state.update { it.copy(manualBarcode = ManualBarcode(digits)) }
    }

    fun onDismissManualBarcode() {
        _state.update { it.copy(manualBarcode = null) }
    }

    fun onManualBarcodeSubmit() {
        val manual = _state.value.manualBarcode ?: return
        if (!manual.isSubmittable) {
            return
        }
        // The keypad closes before the lookup starts.
        _state.update { it.copy(manualBarcode = null) }
        // Resolved directly; digits that do not normalise are looked up as typed.
        resolve(BarcodeNormalizer.normalize(manual.digits) ?: manual.digits)
    }

    fun onRetryScan() {
        _state.update { it.copy(scan = ScanState.Scanning, manualBarcode = null) }
    }

    /**
     * Looks the barcode up: a found product opens its portion sheet, an unknown one opens the
     * custom-food form carrying the barcode, and a failed lookup is shown on the scanner.
     */
    private fun resolve(barcode: String) {
        // Resolving is set before the lookup is launched, so the screen shows the code being
        // resolved at once.
        _state.update { it.copy(scan = ScanState.Resolving(barcode)) }
        viewModelScope.launch {
            when (val lookup = repository.productByBarcode(barcode)) {
                is ProductLookup.Found -> openSheet(lookup.product)
                is ProductLookup.Unknown -> _state.update {
                    it.copy(
                        scan = ScanState.Scanning,
                        customForm = CustomFoodForm(barcode = lookup.barcode),
                    )
                }
                is ProductLookup.Failed -> _state.update {
                    it.copy(scan = ScanState.Failed(barcode, DataMessages.of(lookup.failure, lookup.serverMessage)))
                }
            }
        }
    }

    // -- Picking a food → portion sheet -------------------------------------

    fun onPickProduct(product: FoodProduct) {
        openSheet(product)
    }

    fun onPickFrequent(food: FrequentFood) {
        openSheet(food.product)
    }

    fun onPickRecent(recent: RecentFood) {
        openSheet(recent.toProduct())
    }

    /**
     * Sets the meal this session's logs default to, unless a meal has already been chosen.
     * [openSheet] seeds every sheet from it. Values [Meal.fromWire] does not know are ignored.
     */
    fun onRequestedMeal(wire: String?) {
        val meal = Meal.fromWire(wire) ?: return
        // A meal already chosen, by an earlier request or by onMealChange, is not overwritten.
        _state.update { if (it.explicitMeal == null) it.copy(explicitMeal = meal) else it }
    }

    /** Sets the journal day logs go into, from the journal's ISO date; null or unreadable logs now. */
    fun onRequestedDate(iso: String?) {
        _state.update { it.copy(explicitDate = iso?.let { d -> runCatching { LocalDate.parse(d) }.getOrNull() }) }
    }

    private fun openSheet(product: FoodProduct) {
        val now = clock.instant()
        _state.update { current ->
            val sheet = PortionSheet.open(product, now, keys(), current.explicitMeal, purpose)
            current.copy(
                sheet = current.explicitDate?.let { sheet.copy(eatenAt = JournalDates.eatenAtFor(it, sheet.meal, now, clock.zone)) } ?: sheet,
                // Opening a sheet closes the custom form and the keypad behind it.
                customForm = null,
                scan = ScanState.Scanning,
                manualBarcode = null,
            )
        }
    }

    // -- Portion sheet edits (pure state, no I/O) ---------------------------

    fun onAmountChange(value: String) {
        // A typed amount drops the picked portion, so the amount is no longer tied to that
        // portion.
        updateSheet { it.copy(amountText = value, choice = null) }
    }

    fun onPickPortion(choice: PortionChoice) {
        // Picking a portion writes its amount into the field, where it can still be edited.
        updateSheet { it.copy(amountText = formatAmount(choice.amount), choice = choice) }
    }

    fun onMealChange(meal: Meal) {
        // The chosen meal also becomes the default for sheets opened afterwards.
        _state.update { it.copy(explicitMeal = meal) }
        updateSheet { it.copy(meal = meal) }
    }

    private fun updateSheet(transform: (PortionSheet) -> PortionSheet) {
        // Does nothing when no sheet is open.
        _state.update { it.copy(sheet = it.sheet?.let(transform)) }
    }

    fun onDismissSheet() {
        _state.update { it.copy(sheet = null, scan = ScanState.Scanning) }
    }

    // -- Cooking declaration ------------------------------------------------

    fun onWeighedStateChange(weighedCooked: Boolean?) {
        updateSheet { it.copy(weighedCooked = weighedCooked) }
    }

    fun onOpenCookingDeclare() {
        val sheet = _state.value.sheet ?: return
        // Foods without a foodItemId cannot take a declaration; nothing opens for them.
        val foodItemId = sheet.product.foodItemId ?: return
        _state.update {
            // Starts from the product's current cooking, or a default Cooking when it has none.
            it.copy(cookingForm = CookingForm.of(foodItemId, sheet.product.name, sheet.cooking ?: Cooking()))
        }
    }

    fun onCookingStateChange(state: CookingForm.SheetState) {
        updateCookingForm { it.copy(state = state) }
    }

    fun onCookingModeToggle() {
        updateCookingForm {
            it.copy(mode = if (it.mode == CookingForm.YieldMode.MEASURE) CookingForm.YieldMode.RATIO else CookingForm.YieldMode.MEASURE)
        }
    }

    fun onCookingRawChange(value: String) {
        updateCookingForm { it.copy(rawG = value) }
    }

    fun onCookingCookedChange(value: String) {
        updateCookingForm { it.copy(cookedG = value) }
    }

    fun onCookingRatioChange(value: String) {
        updateCookingForm { it.copy(ratio = value) }
    }

    fun onDismissCookingDeclare() {
        _state.update { it.copy(cookingForm = null) }
    }

    fun onSaveCooking() {
        val form = _state.value.cookingForm ?: return
        if (!form.canSubmit) return
        submitCooking(form, form.toDeclaration(), R.string.cooking_declare_saved)
    }

    fun onClearCooking() {
        val form = _state.value.cookingForm ?: return
        // Clearing skips the canSubmit check; it is blocked only while a request is in flight.
        if (form.submitting) return
        submitCooking(form, CookingDeclaration.Cleared, R.string.cooking_declare_cleared)
    }

    /**
     * On success the open sheet's product takes the declared cooking in place and the form
     * closes; on failure the form stays open for a retry.
     */
    private fun submitCooking(form: CookingForm, declaration: CookingDeclaration, confirmation: Int) {
        _state.update { it.copy(cookingForm = form.copy(submitting = true)) }
        viewModelScope.launch {
            when (val result = repository.declareCooking(form.foodItemId, declaration)) {
                is DataResult.Success -> {
                    _state.update { current ->
                        val sheet = current.sheet
                        // The sheet is updated only if it still shows the food the declaration was
                        // for; a sheet opened on another food meanwhile is kept as is.
                        val updated = if (sheet != null && sheet.product.foodItemId == form.foodItemId) {
                            sheet.copy(
                                product = sheet.product.copy(cooking = result.value),
                                weighedCooked = result.value.sendableState(sheet.weighedCooked),
                            )
                        } else {
                            sheet
                        }
                        current.copy(cookingForm = null, sheet = updated)
                    }
                    postMessage(confirmation)
                }
                is DataResult.Failure -> {
                    // If the form was dismissed while the request ran, it stays closed.
                    _state.update { current -> current.copy(cookingForm = current.cookingForm?.copy(submitting = false)) }
                    postMessage(R.string.cooking_declare_failed, result.message)
                }
            }
        }
    }

    private fun updateCookingForm(transform: (CookingForm) -> CookingForm) {
        _state.update { it.copy(cookingForm = it.cookingForm?.let(transform)) }
    }

    /** Opens the measure form for the sheet's food and loads the measures it already has. */
    fun onOpenMeasure() {
        val sheet = _state.value.sheet ?: return
        val foodItemId = sheet.product.foodItemId ?: return
        _state.update {
            it.copy(measureForm = MeasureForm.of(foodItemId, sheet.product.name, sheet.product.unit))
        }
        // The form opens first and is filled when the measures land. If it was closed meanwhile,
        // the result is dropped.
        loadMeasures(foodItemId)
    }

    private fun loadMeasures(foodItemId: Long) {
        viewModelScope.launch {
            when (val result = repository.measuredPortions(foodItemId)) {
                is DataResult.Success -> updateMeasureForm {
                    it.copy(loading = false, block = result.value, loadError = null)
                }
                is DataResult.Failure -> updateMeasureForm {
                    it.copy(loading = false, loadError = result.message)
                }
            }
        }
    }

    fun onMeasureNameChange(value: String) {
        updateMeasureForm { it.copy(name = value) }
    }

    fun onMeasureModeToggle() {
        updateMeasureForm {
            it.copy(mode = if (it.mode == MeasureForm.Mode.MEASURE) MeasureForm.Mode.WEIGHT else MeasureForm.Mode.MEASURE)
        }
    }

    fun onMeasureCountChange(value: String) {
        updateMeasureForm { it.copy(count = value) }
    }

    fun onMeasureTotalChange(value: String) {
        updateMeasureForm { it.copy(totalG = value) }
    }

    fun onMeasureWeightChange(value: String) {
        updateMeasureForm { it.copy(weightG = value) }
    }

    fun onDismissMeasure() {
        _state.update { it.copy(measureForm = null) }
    }

    fun onSaveMeasure() {
        val form = _state.value.measureForm ?: return
        if (!form.canSubmit) return
        _state.update { it.copy(measureForm = form.copy(submitting = true)) }
        viewModelScope.launch {
            when (val result = repository.setMeasuredPortion(form.foodItemId, form.toDeclaration())) {
                is DataResult.Success -> {
                    _state.update { current ->
                        val measureForm = current.measureForm?.cleared(result.value.block)
                        val sheet = current.sheet?.withMeasures(form.foodItemId, result.value.block)
                        current.copy(measureForm = measureForm, sheet = sheet)
                    }
                    postMessage(
                        if (result.value.created) R.string.measure_saved else R.string.measure_replaced,
                    )
                }
                is DataResult.Failure -> {
                    updateMeasureForm { it.copy(submitting = false) }
                    postMessage(R.string.measure_failed, result.message)
                }
            }
        }
    }

    fun onRemoveMeasure(portionId: Long) {
        val form = _state.value.measureForm ?: return
        // One request at a time: no removal while a save or another removal is in flight.
        if (form.submitting || form.removing != null) return
        _state.update { it.copy(measureForm = form.copy(removing = portionId)) }
        viewModelScope.launch {
            when (val result = repository.deleteMeasuredPortion(form.foodItemId, portionId)) {
                is DataResult.Success -> {
                    _state.update { current ->
                        val measureForm = current.measureForm?.without(portionId)
                        // If the measure form was closed meanwhile, the sheet keeps its measures
                        // unchanged.
                        val sheet = measureForm?.block?.let { current.sheet?.withMeasures(form.foodItemId, it) }
                        current.copy(measureForm = measureForm, sheet = sheet ?: current.sheet)
                    }
                    postMessage(R.string.measure_removed)
                }
                is DataResult.Failure -> {
                    updateMeasureForm { it.copy(removing = null) }
                    postMessage(R.string.measure_remove_failed, result.message)
                }
            }
        }
    }

    private fun updateMeasureForm(transform: (MeasureForm) -> MeasureForm) {
        _state.update { it.copy(measureForm = it.measureForm?.let(transform)) }
    }

    // -- Logging ------------------------------------------------------------

    /**
     * Logs the sheet's food. When picking a recipe ingredient, the pick is handed over instead and
     * nothing is journalled.
     */
    fun onConfirmLog() {
        val sheet = _state.value.sheet ?: return
        if (!sheet.canSubmit) {
            return
        }
        // Picking for a recipe journals nothing and sets no submitting flag.
        if (purpose == FoodPurpose.RECIPE_INGREDIENT) {
            // The ingredient form reads the pick; the sheet closes.
            _state.update { it.copy(picked = sheet.toPick(), sheet = null) }
            return
        }
        // The request is built from the sheet as read above, before submitting was set.
        updateSheet { it.copy(submitting = true) }
        val request = sheet.toRequest()
        val product = sheet.product
        viewModelScope.launch { submit(request, product) }
    }

    fun onPickedConsumed() {
        _state.update { it.copy(picked = null) }
    }

    /**
     * Logs a frequent food in one tap with its usual quantity, meal and cooked state. When picking
     * a recipe ingredient, the food is handed over as the pick instead.
     */
    fun onQuickLogFrequent(food: FrequentFood) {
        // Ignored while another log or a deletion holds busy. Busy is reset by confirm or by the
        // failure branch of submit.
        if (_state.value.busy) {
            return
        }
        if (purpose == FoodPurpose.RECIPE_INGREDIENT) {
            // The ingredient form takes the usual quantity as its pick.
            _state.update { it.copy(picked = PickedFood(food.product, food.usualQuantity, food.usualWeighedCooked)) }
            return
        }
        val now = clock.instant()
        val meal = _state.value.explicitMeal ?: food.usualMeal ?: FoodMath.mealAt(now)
        val request = FoodLogRequest(
            idempotencyKey = keys(),
            eatenAt = _state.value.explicitDate?.let { JournalDates.eatenAtFor(it, meal, now, clock.zone) } ?: now,
            meal = meal,
            product = food.product,
            quantity = food.usualQuantity,
            // The state the food was usually logged in.
            weighedCooked = food.usualWeighedCooked,
        )
        _state.update { it.copy(busy = true) }
        viewModelScope.launch { submit(request, food.product) }
    }

    /** Sent and queued entries are both confirmed; a failure reopens the sheet for a retry. */
    private suspend fun submit(request: FoodLogRequest, product: FoodProduct) {
        when (val result = repository.log(request)) {
            is FoodLogResult.Sent -> confirm(request, product, kcal = result.kcal, outcome = LogOutcome.SENT)
            is FoodLogResult.Queued -> confirm(
                request,
                product,
                kcal = request.nutrients.kcal,
                outcome = LogOutcome.ofQueued(result.reason),
            )
            is FoodLogResult.Failed -> {
                // Only busy and the open sheet's submitting flag are reset. A quick log opens no
                // sheet, so nothing reopens for it.
                _state.update { it.copy(busy = false, sheet = it.sheet?.copy(submitting = false)) }
                if (result.serverMessage.isNullOrBlank()) {
                    postMessage(R.string.food_log_failed)
                } else {
                    postMessage(R.string.food_log_failed_reason, result.serverMessage)
                }
            }
        }
    }

    private fun confirm(request: FoodLogRequest, product: FoodProduct, kcal: Double, outcome: LogOutcome) {
        // Ids grow by one per confirmation, so two identical logs still give distinct
        // confirmations.
        confirmationCounter++
        val confirmation = LoggedConfirmation(
            id = confirmationCounter,
            name = request.product.name,
            quantity = request.quantity,
            unit = product.unit,
            kcal = FoodMath.roundKcal(kcal),
            outcome = outcome,
            at = clock.instant(),
        )
        _state.update {
            it.copy(
                busy = false,
                sheet = null,
                scan = ScanState.Scanning,
                customForm = null,
                lastLogged = confirmation,
            )
        }
        // Each new confirmation restarts the timer, so the latest banner stays the full
        // BANNER_MILLIS: logs at 0 s and 3 s clear the banner at 7 s, not 4 s.
        bannerJob?.cancel()
        bannerJob = viewModelScope.launch {
            delay(BANNER_MILLIS)
            _state.update { it.copy(lastLogged = null) }
        }
        // Refresh frequents and recents so the logged food shows up in them.
        refreshSections()
    }

    // -- Custom food --------------------------------------------------------

    /** Opens the custom-food form with the current search as its name. */
    fun onCreateCustomFood() {
        _state.update {
            it.copy(
                sheet = null,
                customForm = CustomFoodForm(name = it.search.trimmed),
            )
        }
    }

    fun onCustomFieldChange(field: CustomField, value: String) {
        _state.update { it.copy(customForm = it.customForm?.with(field, value)) }
    }

    fun onCustomUnitChange(unit: FoodUnit) {
        // Unit, scale, sweetener and details changes are ignored when no form is open.
        _state.update { it.customForm?.let { form -> it.copy(customForm = form.copy(unit = unit)) } ?: it }
    }

    fun onCustomScaleChange(scale: NutriScale) {
        _state.update { it.customForm?.let { form -> it.copy(customForm = form.copy(nutriscoreScale = scale)) } ?: it }
    }

    fun onCustomSweetenersChange(present: Boolean) {
        _state.update { it.customForm?.let { form -> it.copy(customForm = form.copy(hasSweeteners = present)) } ?: it }
    }

    fun onToggleCustomDetails() {
        _state.update { it.customForm?.let { form -> it.copy(customForm = form.copy(detailsExpanded = !form.detailsExpanded)) } ?: it }
    }

    fun onCancelCustomFood() {
        // Cancelling also closes any label capture opened over the form.
        _state.update { it.copy(customForm = null, labelCapture = null, scan = ScanState.Scanning) }
    }

    /** Saves on the server, then opens the portion sheet on the product the server returned. */
    fun onSaveCustomFood() {
        val form = _state.value.customForm ?: return
        if (!form.canSubmit) {
            return
        }
        _state.update { it.copy(customForm = form.copy(submitting = true)) }
        // The same form creates a food or, when it carries an id, updates one.
        val draft = form.toDraft()
        val foodItemId = form.foodItemId
        viewModelScope.launch {
            // A form without a foodItemId creates a food; one with it updates that food.
            if (foodItemId == null) create(draft) else update(foodItemId, draft)
        }
    }

    internal suspend fun create(draft: CustomProductDraft) {
        when (val result = repository.createCustomProduct(draft)) {
            is DataResult.Success -> openSheet(result.value)
            is DataResult.Failure -> {
                // The save failed: say so, and open the sheet on a local product built from the
                // draft.
                postMessage(R.string.food_custom_save_failed)
                // openSheet closes the form, so its submitting flag needs no reset on this path.
                openSheet(draft.toLocalProduct())
            }
        }
    }

    internal suspend fun update(foodItemId: Long, draft: CustomProductDraft) {
        when (val result = repository.updateCustomProduct(foodItemId, draft)) {
            is DataResult.Success -> {
                postMessage(R.string.foods_custom_updated)
                // Opened on the corrected food.
                openSheet(result.value)
                // The sections reload so frequents and recents show the corrected food.
                refreshSections()
            }
            is DataResult.Failure -> {
                // The form stays open with its values for a retry.
                _state.update { it.copy(customForm = it.customForm?.copy(submitting = false)) }
                postMessage(R.string.foods_custom_update_failed, result.message)
            }
        }
    }

    /** Opens one of the user's own foods for editing; other foods are ignored. */
    fun onEditCustomFood(product: FoodProduct) {
        if (!product.isOwnCustomFood) {
            return
        }
        _state.update {
            it.copy(
                scan = ScanState.Scanning,
                sheet = null,
                pendingDeletion = null,
                customForm = CustomFoodForm.of(product),
            )
        }
    }

    /** Asks for confirmation before deleting one of the user's own foods. */
    fun onDeleteCustomFood(product: FoodProduct) {
        if (product.isOwnCustomFood) {
            _state.update { it.copy(pendingDeletion = PendingDeletion(product)) }
        }
    }

    fun onDismissDeleteCustomFood() {
        _state.update { it.copy(pendingDeletion = null) }
    }

    fun onConfirmDeleteCustomFood() {
        val deletion = _state.value.pendingDeletion ?: return
        val foodItemId = deletion.product.foodItemId ?: return
        // The dialog closes before the request runs, and busy holds off quick logs until it ends.
        _state.update { it.copy(busy = true, pendingDeletion = null) }
        viewModelScope.launch {
            when (val result = repository.deleteCustomProduct(foodItemId, deletion.detach)) {
                is FoodDeletion.Done -> {
                    _state.update { it.copy(busy = false, sheet = null, customForm = null, labelCapture = null) }
                    // A positive detachedEntries means journal entries were unlinked, and that
                    // gets its own message.
                    if (result.detachedEntries > 0) {
                        postMessage(R.string.foods_custom_deleted_detached, deletion.product.name)
                    } else {
                        postMessage(R.string.foods_custom_deleted, deletion.product.name)
                    }
                    // Reload the sections without the deleted food.
                    refreshSections()
                }
                is FoodDeletion.StillUsed -> {
                    // The food is still linked to journal entries: ask again, this time detaching
                    // them.
                    _state.update {
                        it.copy(
                            busy = false,
                            pendingDeletion = deletion.copy(detach = true, linkedEntries = result.linkedEntries),
                        )
                    }
                }
                is FoodDeletion.Failed -> {
                    _state.update { it.copy(busy = false) }
                    postMessage(R.string.foods_custom_delete_failed, result.message)
                }
            }
        }
    }

    /** Opens the nutrition-label capture over the custom-food form. */
    fun onOpenLabelCapture() {
        // Capture opens only over an open custom-food form.
        _state.update { if (it.customForm != null) it.copy(labelCapture = LabelCapture.Framing) else it }
    }

    fun onCloseLabelCapture() {
        _state.update { it.copy(labelCapture = null) }
    }

    /** Starts reading once the label is framed. */
    fun onCaptureLabel() {
        // Only a framed capture starts reading; taps while Reading or after a failure do nothing.
        _state.update { if (it.labelCapture == LabelCapture.Framing) it.copy(labelCapture = LabelCapture.Reading) else it }
    }

    fun onLabelCaptureFailed() {
        // A camera failure ends the capture from any state.
        _state.update { it.copy(labelCapture = LabelCapture.Failed(LabelFailure.CAMERA)) }
    }

    /**
     * Parses the recognised label text into the custom-food form, asking which column to use when
     * the reading cannot choose one itself.
     */
    fun onLabelTextRecognised(rawText: String, photoPath: String?) {
        val reading = NutritionLabelParser.parse(rawText)
        if (reading.isEmpty) {
            // Nothing readable was found on the label.
            _state.update { it.copy(labelCapture = LabelCapture.Failed(LabelFailure.NOTHING_RECOGNISED)) }
            return
        }
        if (!reading.needsColumnChoice) {
            // When the reading has chosen no column, the first one is used.
            apply(reading, reading.chosenIndex ?: 0, photoPath)
            return
        }
        _state.update { it.copy(labelCapture = LabelCapture.ChooseColumn(reading, photoPath)) }
    }

    fun onPickLabelColumn(index: Int) {
        val choosing = _state.value.labelCapture as? LabelCapture.ChooseColumn ?: return
        apply(choosing.reading, index, choosing.photoPath)
    }

    /** Fills the custom-food form from one column of the reading and closes the capture. */
    private fun apply(reading: LabelReading, columnIndex: Int, photoPath: String?) {
        // An index outside the reading's columns is ignored and the capture stays open.
        val column = reading.columns.getOrNull(columnIndex) ?: return
        _state.update { current ->
            current.copy(
                customForm = current.customForm?.applying(column, reading, photoPath),
                labelCapture = null,
            )
        }
    }

    // -- Messages (one-shot, consumed by the screen) ------------------------

    private var messageCounter = 0L

    private fun postMessage(textRes: Int, formatArg: String? = null) {
        // Each message gets a fresh id, so posting the same text twice still counts as new, and
        // acknowledging an older id leaves a newer message in place.
        messageCounter++
        _state.update { it.copy(message = FoodsMessage(messageCounter, textRes, formatArg)) }
    }

    /** Called by the screen once a message has been shown, so it is not shown again. */
    fun onMessageShown(id: Long) {
        // Clears only the message the screen reports; a message posted since then is kept.
        _state.update { if (it.message?.id == id) it.copy(message = null) else it }
    }

    companion object {
        /** How long typing must pause before a search runs. */
        const val SEARCH_DEBOUNCE_MILLIS = 300L
        private const val BANNER_MILLIS = 4_000L
        private const val MAX_BARCODE = 13 // GTIN-13
        const val TICK_MILLIS = 30_000L

        /** Builds a factory that hands the repository, clock and purpose to the ViewModel. */
        fun factory(
            repository: FoodsRepository,
            clock: Clock = Clock.systemUTC(),
            purpose: FoodPurpose = FoodPurpose.JOURNAL,
        ): ViewModelProvider.Factory =
            InitializerViewModelFactoryBuilder().apply {
                addInitializer(FoodsViewModel::class) {
                    // keys and tickMillis keep their defaults here: random UUID keys and a 30 000
                    // ms tick.
                    FoodsViewModel(repository = repository, clock = clock, purpose = purpose)
                }
            }.build()
    }
}

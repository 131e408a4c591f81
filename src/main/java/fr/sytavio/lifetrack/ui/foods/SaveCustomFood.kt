package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.sync.food.CustomProductDraft

/**
 * The create-vs-update branch for the custom-food sheet. `foodItemId == null` is a new entry;
 * otherwise it rewrites the one being edited.
 */
public class SaveCustomFood internal constructor(
  private val model: FoodsViewModel,
) {

  public suspend fun save(foodItemId: Long?, draft: CustomProductDraft) {
    // Null is the only signal for a new entry; any id, even an unknown one, goes to update.
    if (foodItemId == null) {
      model.create(draft)
    } else {
      model.update(foodItemId, draft)
    }
  }
}

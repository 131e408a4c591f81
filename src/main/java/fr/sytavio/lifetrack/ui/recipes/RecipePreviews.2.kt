/*
 * Renders each recipe screen under the app theme with the fixed sample data, one preview per
 * state: a filled and an empty list, the editor, the ingredient portion sheet, and sharing loaded,
 * empty and refused. Every callback is a no-op, retry tokens start at 0 and no link request is in
 * flight, so only the layout for each state is shown.
 */
package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

/**
 * Both list previews pass identical flags, a fresh list state and the same retry token, and differ
 * only in the state they render.
 */
@Preview(name = "Liste des recettes", showBackground = true)
@Composable
private fun RecipeListPreview() {
    LifeTrackTheme {
        RecipeListContent(
            state = RecipePreviewData.loaded(),
            retryToken = 0,
            listState = rememberLazyListState(),
            showCompilation = false,
            canCreate = false,
            onAction = {},
        )
    }
}

@Preview(name = "Recettes — liste vide", showBackground = true)
@Composable
private fun RecipeListEmptyPreview() {
    LifeTrackTheme {
        RecipeListContent(
            state = RecipePreviewData.empty(),
            retryToken = 0,
            listState = rememberLazyListState(),
            showCompilation = false,
            canCreate = false,
            onAction = {},
        )
    }
}

/**
 * Passes creating as false and the data's fixed instant as now, so the draft renders the same on
 * every run.
 */
@Preview(name = "Édition de recette", showBackground = true)
@Composable
private fun RecipeEditorPreview() {
    LifeTrackTheme {
        RecipeEditorSurface(
            editor = RecipePreviewData.editor(),
            creating = false,
            now = RecipePreviewData.NOW,
            onAction = {},
        )
    }
}

/**
 * The sheet comes from a portion sheet opened with the recipe-ingredient purpose, and one serving
 * is supplied as the meal default.
 */
@Preview(name = "Composer dans une recette", showBackground = true)
@Composable
private fun RecipeIngredientSheetPreview() {
    LifeTrackTheme {
        RecipeIngredientSheetContent(
            sheet = RecipePreviewData.ingredientSheet(),
            mealDefaultServings = 1.0,
            onAction = {},
        )
    }
}

/**
 * Loaded with all three sample entries and no refused id.
 */
@Preview(name = "Partage d'une recette", showBackground = true)
@Composable
private fun RecipeSharingPreview() {
    LifeTrackTheme {
        RecipeSharingContent(
            sharing = Sharing.Loaded(
                viewers = RecipePreviewData.sharing(),
                refusedId = null,
            ),
            linkInFlight = false,
            retryToken = 0,
            onAction = {},
            onNavigate = {},
        )
    }
}

@Preview(name = "Aucun partage", showBackground = true)
@Composable
private fun RecipeSharingEmptyPreview() {
    LifeTrackTheme {
        RecipeSharingContent(
            sharing = Sharing.Empty,
            linkInFlight = false,
            retryToken = 0,
            onAction = {},
            onNavigate = {},
        )
    }
}

/**
 * refusedId 2 matches the first sample entry's id, so the refusal lands on one of the two entries
 * that share the same display name.
 */
@Preview(name = "Quota de partages atteint", showBackground = true)
@Composable
private fun RecipeSharingRefusedPreview() {
    LifeTrackTheme {
        RecipeSharingContent(
            sharing = Sharing.Loaded(
                viewers = RecipePreviewData.sharing(),
                refusedId = 2,
            ),
            linkInFlight = false,
            retryToken = 0,
            onAction = {},
            onNavigate = {},
        )
    }
}

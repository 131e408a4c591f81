/*
 * Renders the recipe screens as Compose previews, each with fixed sample data for one state: the
 * loaded and empty recipe lists, the editor, the ingredient portion sheet, and recipe sharing with
 * rows, with no rows and a typed recipient, and with a recipient error. Every preview goes through
 * LifeTrackPreviewWrapper, passes no-op actions so taps do nothing, and fills the screen over the
 * theme's background color.
 */
package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import fr.sytavio.lifetrack.ui.foods.FoodsActions
import fr.sytavio.lifetrack.ui.foods.PortionSheetContent
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

@Preview(showSystemUi = true, name = "Recettes — chargé")
@Composable private fun RecipeListLoadedPreview() {
    LifeTrackPreviewWrapper {
        RecipeListScreen(
            state    = RecipePreviewData.loaded(),
            actions  = RecipeActions.NoOp,
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        )
    }
}

@Preview(showSystemUi = true, name = "Recettes — vide")
@Composable private fun RecipeListEmptyPreview() {
    LifeTrackPreviewWrapper {
        RecipeListScreen(
            state    = RecipePreviewData.empty(),
            actions  = RecipeActions.NoOp,
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        )
    }
}

@Preview(showSystemUi = true, name = "Recette — écran d'édition")
@Composable private fun RecipeEditorPreview() {
    LifeTrackPreviewWrapper {
        RecipeEditorScreen(
            editor   = RecipePreviewData.editor(),
            actions  = RecipeActions.NoOp,
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        )
    }
}

@Preview(showSystemUi = true, name = "Recette — feuille portion")
@Composable private fun PortionSheetPreview() {
    LifeTrackPreviewWrapper {
        // PortionSheetContent belongs to the foods screens, so it takes FoodsActions.NoOp instead
        // of RecipeActions, even though its sheet comes from the recipe sample data.
        PortionSheetContent(
            sheet    = RecipePreviewData.ingredientSheet(),
            actions  = FoodsActions.NoOp,
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        )
    }
}

@Preview(showSystemUi = true, name = "Recettes — partage")
@Composable private fun RecipeSharingPreview() {
    LifeTrackPreviewWrapper {
        RecipeSharingScreen(
            rows                = RecipePreviewData.sharing(),
            loading             = false,
            actions             = RecipeActions.NoOp,
            modifier            = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        )
    }
}

@Preview(showSystemUi = true, name = "Recettes — partage vide")
@Composable private fun RecipeSharingEmptyPreview() {
    LifeTrackPreviewWrapper {
        // No rows plus a typed recipient shows the sharing screen with a draft address and nothing
        // shared yet.
        RecipeSharingScreen(
            rows                = emptyList(),
            loading             = false,
            actions             = RecipeActions.NoOp,
            modifier            = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            recipientDraft      = "user1@mail.example",
        )
    }
}

@Preview(showSystemUi = true, name = "Recettes — partage erreur")
@Composable private fun RecipeSharingErrorPreview() {
    LifeTrackPreviewWrapper {
        // Uses the same rows as the plain sharing preview and adds a recipient error, so the error
        // message appears beside a non-empty list.
        RecipeSharingScreen(
            rows                = RecipePreviewData.sharing(),
            loading             = false,
            actions             = RecipeActions.NoOp,
            modifier            = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            recipientDraft      = "user2@mail.example",
            recipientError      = "Aucun compte ne correspond à cet identifiant.",
        )
    }
}

/** Every preview here draws inside the app theme. */
@Composable
private fun LifeTrackPreviewWrapper(content: @Composable () -> Unit) {
    // The previews build their background modifiers inside this lambda, so their
    // MaterialTheme.colorScheme lookups resolve to the LifeTrackTheme colors rather than the
    // default Material colors.
    LifeTrackTheme { content() }
}

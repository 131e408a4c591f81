package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import fr.sytavio.lifetrack.ui.foods.FoodsActions
import fr.sytavio.lifetrack.ui.foods.PortionSheetContent

/**
 * The "chargé" preview passes RecipeActions.NoOp, so taps in any preview here change nothing and
 * the screen stays on its fixed sample state.
 */
@Preview(showSystemUi = true, name = "Recettes — chargé")
@Composable private fun RecipeListLoadedPreview() {
    // The background colour is read inside this wrapper's content lambda, so it resolves against
    // whatever theme the wrapper provides.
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
            state    = RecipePreviewData.editor(),
            actions  = RecipeActions.NoOp,
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        )
    }
}

@Preview(showSystemUi = true, name = "Recette — feuille portion")
@Composable private fun PortionSheetPreview() {
    LifeTrackPreviewWrapper {
        // This sheet lives in the foods package, so it takes FoodsActions rather than
        // RecipeActions, though its state comes from the recipe sample data.
        PortionSheetContent(
            state    = RecipePreviewData.ingredientSheet(),
            actions  = FoodsActions.NoOp,
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        )
    }
}

@Preview(showSystemUi = true, name = "Recettes — partage")
@Composable private fun RecipeSharingPreview() {
    LifeTrackPreviewWrapper {
        RecipeSharingScreen(
            recipes             = RecipePreviewData.sharing(),
            loading             = false,
            actions             = RecipeActions.NoOp,
            modifier            = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        )
    }
}

/**
 * This pairs an empty recipe list with a filled email field, so the empty state is shown while an
 * address is still entered.
 */
@Preview(showSystemUi = true, name = "Recettes — partage vide")
@Composable private fun RecipeSharingEmptyPreview() {
    LifeTrackPreviewWrapper {
        RecipeSharingScreen(
            recipes             = emptyList(),
            loading             = false,
            actions             = RecipeActions.NoOp,
            modifier            = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            shareEmailField     = "user1@mail.example",
        )
    }
}

/**
 * This pairs an error message with a non-empty list and loading false, so the error is shown next
 * to existing recipes.
 */
@Preview(showSystemUi = true, name = "Recettes — partage erreur")
@Composable private fun RecipeSharingErrorPreview() {
    LifeTrackPreviewWrapper {
        RecipeSharingScreen(
            recipes             = RecipePreviewData.sharing(),
            loading             = false,
            actions             = RecipeActions.NoOp,
            modifier            = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            shareEmailField     = "user2@mail.example",
            shareError          = "Aucun compte ne correspond à cet identifiant.",
        )
    }
}

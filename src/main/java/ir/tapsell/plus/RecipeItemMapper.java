package ir.tapsell.plus;

import java.util.ArrayList;

/**
 * Turns full recipes (OfflineRecipe) into the list items (RecipeListItem) the recipe list shows. (Its picture half, RecipeItemMapper.a,
 * is MediaPostMapper.map.)
 */
public abstract class RecipeItemMapper {

    public static ArrayList<RecipeListItem> c(ArrayList<OfflineRecipe> recipes) {
        ArrayList<RecipeListItem> items = new ArrayList<>();
        for (OfflineRecipe recipe : recipes) {
            RecipeListItem item = new RecipeListItem();
            item.a = recipe.a;
            item.b = recipe.b;
            item.c = recipe.c;
            item.d = recipe.d;
            item.e = recipe.e;
            item.f = recipe.f;
            item.g = recipe.g;
            item.h = recipe.h;
            item.i = recipe.i;
            item.j = recipe.j;
            item.k = recipe.k;
            item.l = recipe.l;
            items.add(item);
        }
        return items;
    }
}

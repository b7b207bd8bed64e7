package ir.tapsell.plus;

/**
 * Callback of a recipe like on the recipe screen (RecipeLikes.likeOnRecipeScreen); b runs once the like is recorded.
 */
public interface RecipeLikeListener {
    void a(String imageUrl);

    void b();
}

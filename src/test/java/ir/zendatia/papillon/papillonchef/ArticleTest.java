/*
 * Drives one user path end to end under Robolectric: MP is started, the home fragment is found
 * once its item list holds three areas, and the third area's recycler is scrolled until the card
 * with the expected title is bound. Clicking the card yields an Intent that is handed to a freshly
 * built Ac_Article. That screen is checked for title, category, its three content blocks and first
 * tag. Tapping the tag must start Ac_AllTypeList with the tag's URL and type, and tapping the
 * heart must swap its drawable from the off resource to the on one.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An article opened from the home tab's article row: its text and picture blocks, category, tags and like. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @Test
    public void homeArticleOpensWithItsBlocksTagsAndLike() throws Exception {
        MP mp = Robolectric.buildActivity(MP.class).setup().get();
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found layout back out.
        LinearLayout[] areas = new LinearLayout[1];
        Wait.until("the home tab shows the server's areas", () -> {
            // Every fragment is scanned because the home fragment is not looked up by tag; a child
            // count of exactly 3 is taken as the sign that the server's areas have been laid out.
            for (Fragment f : mp.getSupportFragmentManager().getFragments())
                if (f instanceof Frag_Items && f.getView() != null
                        && ((LinearLayout) f.getView().findViewById(R.id.ll_items)).getChildCount() == 3)
                    areas[0] = f.getView().findViewById(R.id.ll_items);
            return areas[0] != null;
        });
        // Child index 2 is the third area, the article row, whose recycler holds the cards.
        RecyclerView articles = areas[0].getChildAt(2).findViewById(R.id.recyclerview_recipe_items);
        View[] card = new View[1];
        Wait.until("the article row shows its card", () -> {
            // Only attached children can be searched, so each poll scrolls to the last adapter
            // position to get the oldest article's card bound.
            articles.scrollToPosition(articles.getAdapter().getItemCount() - 1); // the oldest one
            for (int i = 0; i < articles.getChildCount(); i++)
                if (((TextView) articles.getChildAt(i).findViewById(R.id.tv_article_title)).getText().toString().equals("راز برنج قد کشیده"))
                    card[0] = articles.getChildAt(i).findViewById(R.id.card_view);
            return card[0] != null;
        });
        card[0].performClick();
        // Robolectric records the started activity instead of launching it, so the intent is read
        // from the shadow and the screen is built by hand below.
        Intent open = shadowOf(mp).getNextStartedActivity();
        assertEquals(Ac_Article.class.getName(), open.getComponent().getClassName());

        Ac_Article article = Robolectric.buildActivity(Ac_Article.class, open).setup().get();
        // Contents are only asserted after the loading block is gone, since they are filled in
        // after the load.
        Wait.until("the article is loaded", () -> article.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        assertEquals("راز برنج قد کشیده", ((TextView) article.findViewById(R.id.tv_article_title)).getText().toString());
        assertEquals("نکته های آشپزی", ((TextView) article.findViewById(R.id.tv_article_cat)).getText().toString());
        ViewGroup content = article.findViewById(R.id.ll_content);
        assertEquals(3, content.getChildCount()); // text, picture, text
        assertEquals("این یک مقاله کوتاه است.", ((TextView) content.getChildAt(0).findViewById(R.id.tv_text)).getText().toString());
        // The middle of the three blocks is the picture block; only its visibility is checked.
        assertEquals(View.VISIBLE, content.getChildAt(1).findViewById(R.id.img_picture).getVisibility());
        ViewGroup tags = article.findViewById(R.id.ll_tags);
        TextView tag = tags.getChildAt(0).findViewById(R.id.tv_tag);
        assertEquals("برنج", tag.getText().toString());

        tag.performClick(); // the tag's articles
        Intent tagList = shadowOf(article).getNextStartedActivity();
        assertEquals(Ac_AllTypeList.class.getName(), tagList.getComponent().getClassName());
        assertEquals("https://api.recipes.example/v1/article/tag/1", tagList.getStringExtra("url"));
        assertEquals(212, tagList.getIntExtra("type", 0));

        ImageView heart = article.findViewById(R.id.img_heart_big);
        // getCreatedFromResId reports which drawable resource the image currently came from, so
        // the heart state is compared by resource id.
        int before = shadowOf(heart.getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.heart_big_off, before);
        heart.performClick();
        // The filled heart appears after the click's work completes rather than at once, hence the
        // wait instead of an immediate assert.
        Wait.until("the heart fills", () -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.heart_big_on);
        assertNotEquals("", ((TextView) article.findViewById(R.id.tv_like_num)).getText().toString());
    }
}

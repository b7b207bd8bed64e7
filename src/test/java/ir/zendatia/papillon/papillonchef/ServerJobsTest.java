package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.zG;
import ir.zendatia.papillon.papillonchef.util.GetRecipesFavs;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.Backend;

/** The app's start jobs carried by the backend stand-in: the home page and a legacy sync. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    @BeforeClass
    public static void startServer() {
        Backend.start();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void homeTabShowsTheServersNewestRecipesAndArticles() throws Exception {
        PrefsProvider.getFirstTimePrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("isItF_db_9", false).commit();
        MP main = Robolectric.buildActivity(MP.class).setup().get();
        Frag_Items[] home = new Frag_Items[1];
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof Frag_Items && f.getView() != null
                        && ((LinearLayout) f.getView().findViewById(R.id.ll_items)).getChildCount() == 3)
                    home[0] = (Frag_Items) f;
            return home[0] != null;
        });
        LinearLayout areas = home[0].getView().findViewById(R.id.ll_items);
        assertEquals("دستورهای تازه", ((TextView) areas.getChildAt(1).findViewById(R.id.tv_recipe_area_title)).getText().toString());
        RecyclerView recipes = areas.getChildAt(1).findViewById(R.id.recyclerview_recipe_items);
        assertEquals(4, recipes.getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) areas.getChildAt(2).findViewById(R.id.recyclerview_recipe_items)).getAdapter().getItemCount());
    }

    @Test
    public void legacyLikeCountsAreReadFromTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<zG> recipes = new ArrayList<>();
        zG recipe = new zG();
        recipe.a = "r1001";
        recipes.add(recipe);
        GetRecipesFavs task = new GetRecipesFavs(recipes, context, "r1001");
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(2, PrefsProvider.getSharedPreferences_likenum_recipes(context).getInt("r1001", 0));
    }
}

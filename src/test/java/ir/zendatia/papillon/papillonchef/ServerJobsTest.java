/*
 * Checks three jobs that depend on the server, under Robolectric: the home fragment's recipe
 * areas, the like count that GetRecipesFavs fetches, and logging in from Ac_UP. Each test starts a
 * screen or a task, then polls with Wait.until until the server's answer shows up in views, in
 * preferences or in UserSession, and then asserts on it.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;

import ir.tapsell.plus.LoginDialog;
import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.RecipeListItem;
import ir.zendatia.papillon.papillonchef.util.GetRecipesFavs;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** Jobs carried by the backend stand-in: the home page, logging in, a legacy sync. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    @Test
    public void homeTabShowsTheServersNewestRecipesAndArticles() throws Exception {
        // Written with commit before the activity is built, so the value is already stored when
        // the activity reads its preferences during setup.
        PrefsProvider.getFirstTimePrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("isItF_db_9", false).commit();
        MP main = Robolectric.buildActivity(MP.class).setup().get();
        // The one-element array lets the lambda hand the found fragment out, because locals
        // captured by a lambda must be effectively final.
        Frag_Items[] home = new Frag_Items[1];
        // Waits for a Frag_Items whose ll_items holds exactly three children. Children 1 and 2 are
        // the recipe areas asserted below; child 0 is not checked.
        Wait.until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof Frag_Items && f.getView() != null
                        && ((LinearLayout) f.getView().findViewById(R.id.ll_items)).getChildCount() == 3)
                    home[0] = (Frag_Items) f;
            return home[0] != null;
        });
        LinearLayout areas = home[0].getView().findViewById(R.id.ll_items);
        assertEquals("دستورهای تازه", ((TextView) areas.getChildAt(1).findViewById(R.id.tv_recipe_area_title)).getText().toString());
        RecyclerView recipes = areas.getChildAt(1).findViewById(R.id.recyclerview_recipe_items);
        // The first recipe area lists four recipes and the second lists three.
        assertEquals(4, recipes.getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) areas.getChildAt(2).findViewById(R.id.recyclerview_recipe_items)).getAdapter().getItemCount());
    }

    @Test
    public void legacyLikeCountsAreReadFromTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<RecipeListItem> recipes = new ArrayList<>();
        RecipeListItem recipe = new RecipeListItem();
        recipe.a = "r1001";
        recipes.add(recipe);
        GetRecipesFavs task = new GetRecipesFavs(recipes, context, "r1001");
        // The task runs on the thread pool, so this thread can poll its status until it reaches
        // FINISHED.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Wait.until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The like count for r1001 is stored under the recipe's id. 0 is only the default returned
        // when nothing was written.
        assertEquals(2, PrefsProvider.getSharedPreferences_likenum_recipes(context).getInt("r1001", 0));
    }

    @Test
    public void loginFromAProfileChecksThePasswordWithTheServerAndStoresTheSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(context); // what Firebase's init provider does when the app starts
        Intent open = new Intent(context, Ac_UP.class).putExtra("hid", "reza8p0o9i8u7y6t5r4e");
        Robolectric.buildActivity(Ac_UP.class, open).setup();
        ShadowLooper.idleMainLooper();
        // On start the profile screen shows a dialog; clicking its lr_tv_log view opens the
        // LoginDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.lr_tv_log).performClick();
        ShadowLooper.idleMainLooper();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        ((EditText) login.findViewById(R.id.login_et_phone)).setText("9121111111");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("wrong");
        // Inside the login dialog, the same lr_tv_log id submits the form.
        login.findViewById(R.id.lr_tv_log).performClick();
        TextView error = login.findViewById(R.id.login_tv_error);
        // A wrong password leaves the dialog open with this error text and stores no session.
        Wait.until(() -> error.getText().toString().equals("نام کاربری یا رمز عبور اشتباه است."));
        assertEquals(false, UserSession.isLoggedIn(context));

        ((EditText) login.findViewById(R.id.login_et_password)).setText("sara1234");
        login.findViewById(R.id.lr_tv_log).performClick();
        // The right password closes the dialog, and the stored session then carries the user's
        // hid.
        Wait.until(() -> !login.isShowing());
        assertTrue(UserSession.isLoggedIn(context));
        assertEquals("sara4k2m9x7q1w3e5r6t", UserSession.getHid(context));
    }
}

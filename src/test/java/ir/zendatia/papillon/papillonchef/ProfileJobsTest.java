/*
 * Robolectric tests of the account screens. Every test logs in through PeopleServer.logIn on an
 * Ac_Settings host, and most then open Ac_UP, either from the settings' edit-profile link or from
 * an explicit intent with a hid extra. Robolectric records started activities instead of launching
 * them, so each next screen is built from the intent the previous screen recorded with
 * shadowOf(...).getNextStartedActivity(). ownProfile and editMenu wrap the two hops that repeat
 * most. Several tests check what the server kept, not just what the screen shows: they log out and
 * back in, or view the profile as another account.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.zendatia.papillon.papillonchef.dialogs.D_ConfirmMobile;
import ir.zendatia.papillon.papillonchef.dialogs.D_EditProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Every test logs in, so Firebase has to be set up before any test body runs.
     */
    @org.junit.Before
    public void firebase() {
        PeopleServer.firebase();
    }

    @Test
    public void ownProfileSharesItsLinkAndLogsOutFromTheEditMenu() throws Exception {
        // Ac_Settings is the host for the login dialog and also provides the edit-profile link.
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        PeopleServer.logIn(host, "9121111111", "sara1234");
        // the settings screen's "edit profile" opens the own profile
        host.findViewById(R.id.tv_title_edit_profile).performClick();
        // The started intent is only recorded, so the profile activity is built from it by hand.
        Intent open = shadowOf(host).getNextStartedActivity();
        Ac_UP profile = Robolectric.buildActivity(Ac_UP.class, open).setup().get();
        TextView name = profile.findViewById(R.id.profile_tv_name);
        // Waiting for the name confirms the profile is showing the logged-in account before its
        // buttons are used.
        Wait.until(() -> "سارا".equals(name.getText().toString()));

        profile.findViewById(R.id.fr_acbar_share).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        // The share button starts a chooser. The real send intent is the chooser's EXTRA_INTENT,
        // and its text is the profile link ending in the account's hid.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://cooking-site.example/user/sara4k2m9x7q1w3e5r6t", share.getStringExtra(Intent.EXTRA_TEXT));

        // On one's own profile this button opens the edit menu, while on another account's profile
        // it follows. Idling the main looper lets the dialog appear.
        profile.findViewById(R.id.fab_profile).performClick();
        ShadowLooper.idleMainLooper();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof D_EditProfile);
        edit.findViewById(R.id.logout).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the logout must clear the session: it reports logged out, the access token
        // reads "-1", and the profile activity finishes itself.
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserSession.isLoggedIn(profile));
        assertEquals("-1", UserSession.getAccessToken(profile));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void followingAUserPutsMeInTheirFollowersList() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        PeopleServer.logIn(host, "9123333333", "mina1234");
        // Opens another account's profile directly by its hid, with the name passed alongside.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Ac_UP.class)
                .putExtra("hid", "sara4k2m9x7q1w3e5r6t").putExtra("name", "سارا");
        Ac_UP profile = Robolectric.buildActivity(Ac_UP.class, open).setup().get();
        TextView name = profile.findViewById(R.id.profile_tv_name);
        TextView followers = profile.findViewById(R.id.profile_tv_followers_num);
        // the name shows from the Intent at once; the follow button is set when the profile's load lands
        Wait.until(() -> "سارا".equals(name.getText().toString()) && followers.getText().length() > 0);

        FloatingActionButton fab = profile.findViewById(R.id.fab_profile);
        // The button shows the follow icon before the tap, and the wait requires it to switch to
        // followed after the tap.
        assertEquals(R.drawable.follow, shadowOf(fab.getDrawable()).getCreatedFromResId());
        fab.performClick();
        Wait.until(() -> shadowOf(fab.getDrawable()).getCreatedFromResId() == R.drawable.followed);

        profile.findViewById(R.id.profile_ll_followers).performClick();
        // The followers row starts Ac_UserList, which is built from the recorded intent.
        Intent list = shadowOf(profile).getNextStartedActivity();
        Ac_UserList users = Robolectric.buildActivity(Ac_UserList.class, list).setup().get();
        RecyclerView rows = users.findViewById(R.id.recyclerview_userlist);
        // The list must reach two rows, and the account that just followed must be among them.
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // A RecyclerView creates row views only during layout, and this activity is never drawn,
        // so it is measured and laid out at 1080×1920 by hand before its children are read.
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
            names.append(((TextView) rows.getChildAt(i).findViewById(R.id.profile_tv_name)).getText()).append(' ');
        // The row names are joined into one string so that a failing assert prints every name that
        // was shown.
        assertTrue(names.toString(), names.toString().contains("مینا"));
    }

    @Test
    public void myNewBioAndColourAreKeptByTheServer() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        PeopleServer.logIn(host, "9122222222", "reza1234");
        Ac_UP profile = ownProfile(host);
        // The nanoTime suffix makes this bio differ from any value left by an earlier run, so a
        // stale server value cannot satisfy the later checks.
        String bio = "کیک و شیرینی، " + System.nanoTime();

        editMenu(profile).findViewById(R.id.change_bio).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.et_tochange)).setText(bio);
        change.findViewById(R.id.tv_positive).performClick();
        TextView shownBio = profile.findViewById(R.id.profile_tv_bio);
        Wait.until(() -> bio.equals(shownBio.getText().toString()));

        editMenu(profile).findViewById(R.id.change_color).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        // Picks color_3 and confirms it. The session keeps the colour as six hex digits without
        // the leading '#'.
        colours.findViewById(R.id.color_3).performClick();
        colours.findViewById(R.id.tv_positive).performClick();
        Wait.until(() -> "3498db".equals(UserSession.getColor(host)));

        // another user opening my profile sees both, as the server keeps them
        UserSession.logout(host);
        // Logging in as a different account on the same host replaces the session, so everything
        // after this runs as that viewer.
        PeopleServer.logIn(host, "9123333333", "mina1234");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Ac_UP.class).putExtra("hid", "reza8p0o9i8u7y6t5r4e");
        Ac_UP seen = Robolectric.buildActivity(Ac_UP.class, open).setup().get();
        TextView seenBio = seen.findViewById(R.id.profile_tv_bio);
        Wait.until(() -> bio.equals(seenBio.getText().toString()));
        // The header's background must equal the same colour parsed with '#'. This proves the
        // server returned the colour to a different viewer.
        assertEquals(Color.parseColor("#3498db"), ((ColorDrawable) seen.findViewById(R.id.profile_header).getBackground()).getColor());
    }

    @Test
    public void aChangedPasswordIsTheOneThatLogsIn() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        PeopleServer.logIn(host, "9125555555", "nilo1234");
        editMenu(ownProfile(host)).findViewById(R.id.change_password).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.et_oldpass)).setText("wrong123");
        ((EditText) change.findViewById(R.id.et_newpass)).setText("nilo5678");
        // A wrong current password must be refused with the error toast. The dialog stays open, so
        // the same fields are corrected and sent again.
        change.findViewById(R.id.tv_positive).performClick();
        Wait.until(() -> "رمز عبور فعلی اشتباه است.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) change.findViewById(R.id.et_oldpass)).setText("nilo1234");
        change.findViewById(R.id.tv_positive).performClick();
        Wait.until(() -> "رمز عبور تغییر کرد.".equals(ShadowToast.getTextOfLatestToast()));

        // logIn waits until the session reports logged in, so reaching the name check shows the
        // new password was accepted.
        UserSession.logout(host);
        PeopleServer.logIn(host, "9125555555", "nilo5678");
        assertEquals("نیلوفر", UserSession.getName(host));
    }

    @Test
    public void aNewMobileConfirmedByItsSmsCodeIsTheOneThatLogsIn() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        PeopleServer.logIn(host, "9126666666", "kave1234");
        editMenu(ownProfile(host)).findViewById(R.id.change_mobile).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.reg_et_phone)).setText("9127777777");
        // Sending the new number leads to D_ConfirmMobile for the SMS code. The wait checks the
        // latest dialog's type because the confirm dialog replaces the change dialog as the latest
        // one.
        change.findViewById(R.id.tv_positive).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof D_ConfirmMobile);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.et_verify_code)).setText("12345");
        confirm.findViewById(R.id.tv_check_code).performClick();
        // The session stores the mobile as country code and number joined by ';', here 98 and the
        // new number.
        Wait.until(() -> "98;9127777777".equals(UserSession.getMobile(host)));

        UserSession.logout(host);
        // Logging in with the new number and the unchanged password proves the server moved the
        // account to that number.
        PeopleServer.logIn(host, "9127777777", "kave1234");
        assertEquals("کاوه", UserSession.getName(host));
    }

    @Test
    public void myLikedOnesListTheRecipesILiked() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        PeopleServer.logIn(host, "9121111111", "sara1234");
        // visible() attaches the window. The wait then measures and lays out the decor view each
        // time it checks, because rows arrive later and a RecyclerView only creates children
        // during layout.
        Ac_LikedOnes liked = Robolectric.buildActivity(Ac_LikedOnes.class, new Intent(host, Ac_LikedOnes.class)).setup().visible().get();
        View page = liked.getWindow().getDecorView();
        Wait.until(() -> {
            page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 1080, 1920);
            RecyclerView rows = liked.findViewById(R.id.recyclerview_frag_recipes);
            return rows != null && rows.getChildCount() >= 2;
        });
        RecyclerView rows = liked.findViewById(R.id.recyclerview_frag_recipes);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_recipe_name)).getText().toString());
        // The two recipes this account liked must both be listed, and a recipe it did not like
        // must not appear.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("املت گوجه", "سالاد شیرازی")));
        assertFalse(names.toString(), names.contains("شله زرد"));
    }

    @Test
    public void aPictureFromTheGalleryBecomesMyProfilePicture() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        PeopleServer.logIn(host, "9122222222", "reza1234");
        String before = UserSession.getPicUrl(host);
        Ac_UP profile = ownProfile(host);
        editMenu(profile).findViewById(R.id.change_picture).performClick();
        // change_picture starts Ac_UserPi for a result, so that screen is built from the recorded
        // for-result intent.
        Ac_UserPi pictures = Robolectric.buildActivity(Ac_UserPi.class, shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        pictures.findViewById(R.id.profile_btn_sendwithgallery).performClick();
        // A blank 64×64 PNG written to the cache dir plays the image picked from the gallery.
        File photo = new File(pictures.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the request the gallery button made with RESULT_OK and the file's uri, the way a
        // gallery app returns a pick.
        shadowOf(pictures).receiveResult(shadowOf(pictures).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        pictures.findViewById(R.id.profile_btn_uploadpic).performClick();
        // Ac_UserPi finishes itself after the upload, and that finish is what the wait watches
        // before the toast is read.
        Wait.until(pictures::isFinishing);
        assertEquals("تصویر پروفایل تغییر کرد.", ShadowToast.getTextOfLatestToast());
        // the session keeps the new picture the server answered with, for the profile and the menu to show
        assertNotEquals(before, UserSession.getPicUrl(host));
    }

    @Test
    public void whoMayCommentNamesItsFourChoices() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        PeopleServer.logIn(host, "9121111111", "sara1234");
        Ac_UP profile = ownProfile(host);
        profile.findViewById(R.id.fr_acbar_more).performClick();
        // The more menu is a PopupWindow, so its item is found in the popup's content view rather
        // than in the activity's views.
        profile.morePopupWindow.getContentView().findViewById(R.id.tv_allowed_comments).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        // Each of the four choices must carry a non-empty label.
        for (int id : new int[]{R.id.tv_allowed1, R.id.tv_allowed2, R.id.tv_allowed3, R.id.tv_allowed4})
            assertNotEquals("", ((TextView) choices.findViewById(id)).getText().toString());
    }

    /** My own profile, as the settings screen's "edit profile" opens it, once the server's answer shows. */
    private static Ac_UP ownProfile(Ac_Settings host) throws InterruptedException {
        host.findViewById(R.id.tv_title_edit_profile).performClick();
        // Builds the profile from the intent that the edit-profile link recorded, as the first
        // test does by hand.
        Ac_UP profile = Robolectric.buildActivity(Ac_UP.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView name = profile.findViewById(R.id.profile_tv_name);
        TextView followers = profile.findViewById(R.id.profile_tv_followers_num);
        // the name shows from the session at once; the followers count only when the profile's load has landed
        Wait.until(() -> UserSession.getName(host).equals(name.getText().toString()) && followers.getText().length() > 0);
        // Returned only after the followers count has appeared, so callers can open the edit menu
        // on a fully loaded profile.
        return profile;
    }

    /** The profile's edit menu (D_EditProfile) that its button opens. */
    private static Dialog editMenu(Ac_UP profile) {
        profile.findViewById(R.id.fab_profile).performClick();
        // Idling the main looper lets the dialog opened by the button show before it is read as
        // the latest one.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }
}

/*
 * Drives the story editor end to end under Robolectric. Each test grants the permissions it needs
 * and builds each screen by hand from the intent the previous screen recorded. It then clicks real
 * views and polls with Wait.until, which idles the main looper in 20 ms steps while background
 * work runs on real threads. The first test follows a story from the main screen's button through
 * capture, a text, sending and the server's active list, then plays it from the profile. The
 * others cover the place picker's result, its location permission request, and each sticker kind
 * in turn.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.tapsell.plus.StoryUtils;
import ir.zendatia.papillon.papillonchef.AppStartTest;
import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.MP;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.SignIn;
import ir.zendatia.papillon.papillonchef.UserSession;
import ir.zendatia.papillon.papillonchef.Wait;
import ir.zendatia.papillon.papillonchef.story.view.StoryViewTest;
import ir.zendatia.papillon.papillonchef.util3.MyLocationManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Create a story: MP's story button opens the editor, the camera takes a picture, a text or a place goes on it, and the server keeps it; my profile's picture plays it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sent picture is decoded back into the editor
public class CreateStoryTest {

    @Test
    public void capturedPictureGetsATextIsSentAndPlaysFromMyProfile() throws Exception {
        // Granted on the application's shadow before any activity is built, so the capture click
        // below finds the camera permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        MP mp = Robolectric.buildActivity(MP.class).setup().get();
        SignIn.asReza(mp);
        // The wait is for a click listener rather than for the view: the button can exist before
        // it has one, and a click then would start nothing, leaving getNextStartedActivity below
        // with nothing to return.
        Wait.until("the main screen is built", () -> mp.findViewById(R.id.floating_action_button_story).hasOnClickListeners());
        mp.findViewById(R.id.floating_action_button_story).performClick();
        // Robolectric records started activities instead of launching them, so the editor is built
        // from this recorded intent and keeps whatever extras MP put on it.
        Intent open = shadowOf(mp).getNextStartedActivity();
        assertEquals(Ac_Create_Story.class.getName(), open.getComponent().getClassName());

        Ac_Create_Story editor = Robolectric.buildActivity(Ac_Create_Story.class, open).setup().get();
        // Before capture only the picker part is visible; the editor container shows once a
        // picture is loaded.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.picker_container).getVisibility());
        editor.findViewById(R.id.imgCapture).performClick();
        // Capture finishes off the main thread, so this polls with the default 10 s budget (500
        // rounds of 20 ms idle plus 20 ms sleep) before the drawable is read.
        Wait.until("the picture is in the editor", () -> editor.findViewById(R.id.editor_container).getVisibility() == View.VISIBLE);
        assertNotNull(editor.mPhotoEditorView.getSource().getDrawable());

        editor.findViewById(R.id.imgText).performClick();
        Wait.until("the text editor shows", () -> editor.getSupportFragmentManager().findFragmentByTag(DialogFragment_TextEditor.TAG) != null);
        // The fragment is looked up again because the wait's lambda only checks that it exists.
        DialogFragment text = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(DialogFragment_TextEditor.TAG);
        ((EditText) text.requireView().findViewById(R.id.add_text_edit_text)).setText("#saffron rice"); // the hashtag is a clickable
        text.requireView().findViewById(R.id.add_text_done_tv).performClick();
        // A count of 1 means the text is the only view added on the picture so far.
        Wait.until("the text is on the picture", () -> editor.mPhotoEditor.getAddedViewsSize() == 1);
        assertEquals(editor.getString(R.string.label_text), editor.mTxtCurrentTool.getText().toString());

        editor.findViewById(R.id.ll_send).performClick();
        // The send click opens a confirmation; getLatestDialog returns the most recently shown
        // dialog, which is that one.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The editor finishing is taken as the sign that the upload went through.
        Wait.until("the story is sent", editor::isFinishing);
        // found is or-ed across all active stories, so once one matches, older stories cannot
        // reset it. A story with no on_screen_items array is skipped by the null check, and one
        // with two or more items does not count.
        JSONArray mine = HttpHelper.getJson("https://story.recipes.example/v1/user/2/stories/active", null, editor).getJSONArray("stories");
        boolean found = false;
        for (int i = 0; i < mine.length(); i++) {
            JSONArray items = mine.getJSONObject(i).optJSONArray("on_screen_items");
            found |= items != null && items.length() == 1 && "#saffron rice".equals(items.getJSONObject(0).getString("text"));
        }
        assertEquals(true, found);
        // my profile's picture plays it, the newest of my stories
        assertNotNull(StoryViewTest.firstStory(StoryViewTest.fromProfile(UserSession.getHid(mp))));
    }

    @Test
    public void pickedPlaceGoesOnThePicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Built with no intent here; this test starts straight at the editor instead of going
        // through MP.
        Ac_Create_Story editor = Robolectric.buildActivity(Ac_Create_Story.class).setup().get();
        editor.findViewById(R.id.imgCapture).performClick();
        Wait.until("the picture is in the editor", () -> editor.findViewById(R.id.editor_container).getVisibility() == View.VISIBLE);

        // the location sticker opens the place picker as the sticker sheet does
        editor.startActivityForResult(new Intent(editor, Ac_PickLocation.class), Ac_Create_Story.REQUEST_CODE_PICK_LOCATION);
        // The recorded request's intent both builds the picker and is handed back in receiveResult
        // below, so the editor sees the result under the request code it asked with.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        Ac_PickLocation picker = Robolectric.buildActivity(Ac_PickLocation.class, pick).setup().get();
        RecyclerView places = picker.findViewById(R.id.recyclerview);
        ((EditText) picker.findViewById(R.id.search_et_term)).setText("تهر");
        // The partial term must yield exactly one row whose title is the full name, which is the
        // place the server suggests.
        Wait.until("the server's place is suggested", () -> places.getChildCount() == 1
                && "تهران".equals(((TextView) places.getChildAt(0).findViewById(R.id.tv_place_title)).getText().toString()));
        // Clicking a suggestion is expected to set a result and finish the picker at once, with no
        // waiting.
        places.getChildAt(0).performClick();
        assertEquals(true, picker.isFinishing());

        // Delivers the picker's own result intent to the editor as RESULT_OK for the original
        // request.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Wait.until("the place is on the picture", () -> editor.mPhotoEditor.getAddedViewsSize() == 1);
    }

    @Test
    public void placePickerAsksForTheLocationAfterALookupWithoutPrompt() {
        // a lookup that may not prompt, without the permission, leaves no request pending
        MyLocationManager.getLastKnownLocation(RuntimeEnvironment.getApplication(), true, false);
        // Building the picker after that lookup must still record a permission request;
        // getLastRequestedPermission returns the newest one the shadow saw.
        Ac_PickLocation picker = Robolectric.buildActivity(Ac_PickLocation.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertNotNull("the picker asks for the location", asked);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
    }

    @Test
    public void stickerSheetPlacesEachKindOfSticker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the first start's config fetch stores the server's sticker list
        AppStartTest.start();
        // Five stored stickers match both the loop bound and the sheet's expected child count
        // below.
        Wait.until("the sticker list is stored", () -> StoryUtils.getStickers(RuntimeEnvironment.getApplication()).size() == 5);
        Ac_Create_Story editor = Robolectric.buildActivity(Ac_Create_Story.class).setup().get();
        editor.findViewById(R.id.imgCapture).performClick();
        Wait.until("the picture is in the editor", () -> editor.findViewById(R.id.editor_container).getVisibility() == View.VISIBLE);

        // an image, a hashtag, a mention and a recipe go on the picture; the place sticker opens the place picker
        String[] texts = {null, "زعفران", "reza", "شله زرد"};
        // One round per sheet position i, from 0 to 4. The sheet is reopened each round because
        // clicking a sticker closes it.
        for (int i = 0; i < 5; i++) {
            editor.findViewById(R.id.imgSticker).performClick();
            // A one-element array lets the lambda pass the found RecyclerView out, since it cannot
            // assign a local.
            RecyclerView[] sheet = new RecyclerView[1];
            Wait.until("the sticker sheet lists them", () -> {
                for (Fragment f : editor.getSupportFragmentManager().getFragments())
                    if (f instanceof BottomSheetFragment_Sticker && ((DialogFragment) f).getDialog() != null)
                        sheet[0] = ((DialogFragment) f).getDialog().findViewById(R.id.rvEmoji);
                // All five cells must be laid out before getChildAt(i) is clicked.
                return sheet[0] != null && sheet[0].getChildCount() == 5;
            });
            sheet[0].getChildAt(i).performClick();
            // The place sticker adds no view; it starts the picker instead, which is checked after
            // the loop.
            if (i == 4)
                break;
            if (texts[i] != null) {
                Wait.until("the text editor shows", () -> editor.getSupportFragmentManager().findFragmentByTag(DialogFragment_TextEditor.TAG) != null);
                // Position 3, the recipe sticker, types into the type2 field; the hashtag and the
                // mention use the plain text field.
                View text = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(DialogFragment_TextEditor.TAG)).requireView();
                ((EditText) text.findViewById(i == 3 ? R.id.add_text_edit_text_type2 : R.id.add_text_edit_text)).setText(texts[i]);
                text.findViewById(R.id.add_text_done_tv).performClick();
            }
            // placed is an effectively final copy for the lambda. Round 0 waits for 1 added view
            // and round 3 for 4, so each sticker adds exactly one.
            int placed = i + 1;
            Wait.until("the sticker is on the picture", () -> editor.mPhotoEditor.getAddedViewsSize() == placed);
        }
        // After the break, the place sticker's request is the next activity started for a result.
        assertEquals(Ac_PickLocation.class.getName(), shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}

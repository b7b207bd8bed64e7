package ir.zendatia.papillon.papillonchef.story.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.MP;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.SignIn;
import ir.zendatia.papillon.papillonchef.Wait;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Create a story: MP's story button opens the editor, the camera takes a picture, a text goes on it, and the server keeps it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sent picture is decoded back into the editor
public class CreateStoryTest {

    @Test
    public void capturedPictureGetsATextAndIsSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MP mp = Robolectric.buildActivity(MP.class).setup().get();
        SignIn.asSara(mp);
        Wait.until("the main screen is built", () -> mp.findViewById(R.id.floating_action_button_story).hasOnClickListeners());
        mp.findViewById(R.id.floating_action_button_story).performClick();
        Intent open = shadowOf(mp).getNextStartedActivity();
        assertEquals(Ac_Create_Story.class.getName(), open.getComponent().getClassName());

        Ac_Create_Story editor = Robolectric.buildActivity(Ac_Create_Story.class, open).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.picker_container).getVisibility());
        editor.findViewById(R.id.imgCapture).performClick();
        Wait.until("the picture is in the editor", () -> editor.findViewById(R.id.editor_container).getVisibility() == View.VISIBLE);
        assertNotNull(editor.mPhotoEditorView.getSource().getDrawable());

        editor.findViewById(R.id.imgText).performClick();
        Wait.until("the text editor shows", () -> editor.getSupportFragmentManager().findFragmentByTag(DialogFragment_TextEditor.TAG) != null);
        DialogFragment text = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(DialogFragment_TextEditor.TAG);
        ((EditText) text.requireView().findViewById(R.id.add_text_edit_text)).setText("Saffron rice");
        text.requireView().findViewById(R.id.add_text_done_tv).performClick();
        Wait.until("the text is on the picture", () -> editor.mPhotoEditor.getAddedViewsSize() == 1);
        assertEquals(editor.getString(R.string.label_text), editor.mTxtCurrentTool.getText().toString());

        editor.findViewById(R.id.ll_send).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until("the story is sent", editor::isFinishing);
        JSONArray mine = HttpHelper.getJson("https://story.recipes.example/v1/user/1/stories/active", null, editor).getJSONArray("stories");
        assertEquals(1, mine.length());
        assertEquals("Saffron rice", mine.getJSONObject(0).getJSONArray("on_screen_items").getJSONObject(0).getString("text"));
    }
}

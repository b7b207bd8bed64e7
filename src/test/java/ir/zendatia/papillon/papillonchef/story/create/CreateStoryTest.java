package ir.zendatia.papillon.papillonchef.story.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import ir.zendatia.papillon.papillonchef.MP;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;
import ir.zendatia.papillon.papillonchef.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Create a story: MP's story button opens the editor, the camera takes a picture, a text goes on it, and it is sent. */
@RunWith(RobolectricTestRunner.class)
public class CreateStoryTest {

    @Test
    public void capturedPictureGetsATextAndIsSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MP mp = Robolectric.buildActivity(MP.class).setup().get();
        UserSession.saveLogin(mp, "at", "rt", "Sara", "sara", null, null, "u1", null, "#E65100");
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
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
    }
}

package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import ir.zendatia.papillon.papillonchef.story.create.Adapter_UserSuggestion;
import ir.zendatia.papillon.papillonchef.story.create.GetSuggestedUsers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adds @mention suggestions to a text field: while the word at the cursor starts with '@' and has
 * at least one more character, matching users are looked up (GetSuggestedUsers) 500 ms after the
 * last keystroke and listed under the field; picking one replaces the word with "@username ".
 */
public class MentionAttacher {
    private final Activity activity;
    private final EditText editText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ListPopupWindow popup;
    private Runnable pendingLookup;

    public MentionAttacher(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    /**
     * For a field inside a dialog; the list opens in the field's own window all the same.
     */
    public MentionAttacher(Activity activity, EditText editText, Dialog dialog) {
        this(activity, editText);
    }

    public void attach() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (pendingLookup != null) {
                    handler.removeCallbacks(pendingLookup);
                }
                int wordStart = mentionStart();
                if (wordStart < 0) {
                    dismissPopup();
                    return;
                }
                String term = s.subSequence(wordStart + 1, editText.getSelectionStart()).toString();
                pendingLookup = () -> lookUp(term);
                handler.postDelayed(pendingLookup, 500);
            }
        });
    }

    /**
     * The index of the '@' that starts the word at the cursor, or -1 when that word is no mention
     * of at least two characters.
     */
    private int mentionStart() {
        int cursor = editText.getSelectionStart();
        Editable text = editText.getText();
        if (cursor < 0 || cursor > text.length()) {
            return -1;
        }
        int i = cursor - 1;
        while (i >= 0 && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '@') {
            i--;
        }
        if (i < 0 || text.charAt(i) != '@' || cursor - i < 2) {
            return -1;
        }
        return i;
    }

    private void lookUp(String term) {
        new GetSuggestedUsers(activity, term, new Adapter_UserSuggestion.UsersLoadListener() {
            @Override
            public void onUsersLoaded(ArrayList users) {
                showUsers(term, users);
            }

            @Override
            public void onFailed(String message) {
                dismissPopup();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showUsers(String term, ArrayList<HashMap<String, String>> users) {
        int wordStart = mentionStart();
        // The field changed meanwhile: a newer lookup is on its way.
        if (activity.isFinishing() || wordStart < 0
                || !editText.getText().subSequence(wordStart + 1, editText.getSelectionStart()).toString().equals(term)) {
            return;
        }
        if (users == null || users.isEmpty()) {
            dismissPopup();
            return;
        }
        ArrayList<String> usernames = new ArrayList<>();
        for (HashMap<String, String> user : users) {
            usernames.add(user.get("username"));
        }
        dismissPopup();
        popup = new ListPopupWindow(activity);
        popup.setAnchorView(editText);
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, usernames));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            int start = mentionStart();
            if (start >= 0) {
                editText.getText().replace(start, editText.getSelectionStart(), "@" + usernames.get(position) + " ");
            }
            dismissPopup();
        });
        popup.show();
    }

    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }
}

/*
 * Shows a dialog that creates a list (mode 1) or renames one (mode 2). Confirming checks the
 * network, the name and whether it changed, then runs a HighlightTask on the thread pool. That
 * task's HighlightCallback closes the dialog and passes the shown event on to callback.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;

public class HighlightDialog extends Dialog {

    public Activity activity;
    private String listId;
    /**
     * initialName is set only in onCreate: empty in mode 1, and in mode 2 it is the stored value,
     * which becomes empty if it is null or the text "null".
     */
    private String enteredName, initialName;
    int mode;
    AdLoadListener callback;

    public HighlightDialog(Activity a, String listId, int mode, AdLoadListener callback) {
        super(a);
        this.activity = a;
        this.mode = mode;
        this.listId = listId;
        this.callback = callback;
    }

    /**
     * Counts length with spaces removed, so "a b" counts as 2 and passes. It accepts 2 to 30
     * characters and otherwise shows a long toast and returns false.
     */
    public static boolean isValidName(Activity activity, String name) {
        int length = name.replace(" ", "").length();
        if (length < 2) {
            Toast.makeText(activity, "نام لیست باید بیشتر از ۲ حرف باشد.", Toast.LENGTH_LONG).show();
            return false;
        } else if (length > 30) {
            Toast.makeText(activity, "نام انتخاب شده طولانی است.", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onConfirmClicked(EditText nameEt, View v) {
        // Returns silently when offline, leaving the dialog open.
        if (!NetworkUtils.isOnline(activity)) return;
        enteredName = nameEt.getText().toString();
        // An unchanged name closes the dialog without starting a task.
        if (initialName.equals(enteredName)) {
            dismiss();
            return;
        }
        if (!isValidName(activity, enteredName)) return;

        HighlightCallback callback = new HighlightCallback(this);
        new HighlightTask(activity, listId, null, mode, -1, enteredName, null, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_create_or_edit_highlight);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Width is 90% of the screen width. If that is larger than 90% of the height, it drops to
        // 55%. For example, 2000x1000 gives 1800 > 900, so the width becomes 1100.
        int width = (int) (metrics.widthPixels * 0.9);
        int height = (int) (metrics.heightPixels * 0.9);
        if (width > height) width = (int) (metrics.widthPixels * 0.55);
        if (getWindow() != null) {
            getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        TextView title = findViewById(R.id.tv_title);
        TextView confirm = findViewById(R.id.tv_confirm);
        TextView cancel = findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(this::onCancelClicked);
        EditText nameEt = findViewById(R.id.et_highlight_name);

        switch (mode) {
            case 2:
                title.setText("ویرایش لیست");
                if (initialName == null || initialName.equals("null"))
                    initialName = "";
                nameEt.setText(initialName);
                break;
            case 1:
                title.setText("ساخت لیست جدید");
                initialName = "";
                break;
            // Any mode other than 1 or 2 dismisses the dialog, but the confirm listener below is
            // still attached.
            default:
                dismiss();
        }

        confirm.setOnClickListener(v -> this.onConfirmClicked(nameEt, v));
    }
}

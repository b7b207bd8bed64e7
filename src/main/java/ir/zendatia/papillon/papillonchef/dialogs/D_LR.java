/*
 * Builds the dialog from the d_lr layout, showing the optional message in the app font. The login
 * and register buttons each close this dialog and open the matching dialog from ir.tapsell.plus,
 * passing an OnLoginListener that routes to loggedIn. The guest button only closes. The callback
 * is fixed at construction time and fires only when a login or register dialog reports onLoggedIn.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ir.tapsell.plus.LoginDialog;
import ir.tapsell.plus.OnLoginListener;
import ir.tapsell.plus.RegisterDialog;
import ir.tapsell.plus.LoginRequiredListener;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.zendatia.papillon.papillonchef.R;

/**
 * Tells a guest why an action needs an account and offers login, registration or staying a
 * guest. After a login or registration the callback, if any, runs.
 */
public class D_LR extends android.app.Dialog {

    /**
     * The follow-up dialogs are created on this activity rather than on this dialog, which has
     * already been dismissed when they appear.
     */
    private final Activity activity;
    private final String message;
    /**
     * May be null; loggedIn checks it first.
     */
    private final LoginRequiredListener callback;

    /**
     * With no callback, a successful login or registration simply leaves both dialogs closed.
     */
    public D_LR(Activity activity, String message) {
        this(activity, message, null);
    }

    public D_LR(Activity activity, String message, LoginRequiredListener callback) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_lr);

        TextView tvExp = findViewById(R.id.lr_tv_exp);
        TextView tvLog = findViewById(R.id.lr_tv_log);
        TextView tvReg = findViewById(R.id.lr_tv_reg);
        TextView tvGuest = findViewById(R.id.lr_tv_guest);
        tvExp.setTypeface(AppUtils.getFontTypeFace(activity));
        // Even a null or empty message is passed to setText; the line below hides the view in that
        // case.
        tvExp.setText(message);
        // An empty message leaves only the buttons.
        tvExp.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);

        tvLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed before the login dialog shows, so only one is on
                // screen. The anonymous listener still reaches this instance's callback
                // afterwards.
                dismiss();
                LoginDialog loginDialog = new LoginDialog(activity, new OnLoginListener() {
                    @Override
                    public void onLoggedIn() {
                        loggedIn();
                    }
                });
                show(loginDialog);
            }
        });
        tvReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Registration reports success through the same OnLoginListener, so a completed
                // registration runs the callback exactly as a login does.
                RegisterDialog registerDialog = new RegisterDialog(activity, new OnLoginListener() {
                    @Override
                    public void onLoggedIn() {
                        loggedIn();
                    }
                });
                show(registerDialog);
            }
        });
        tvGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void loggedIn() {
        // Does nothing when no callback was given.
        if (callback != null) callback.a();
    }

    /**
     * Shared by both buttons. When getWindow returns null, only the transparent background is
     * skipped, and the dialog is still shown.
     */
    private static void show(android.app.Dialog dialog) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }
}

package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.widget.EditText;

import ir.tapsell.plus.LoginDialog;

/** What the people & account tests share: starting Firebase, and logging in through the login form. */
final class PeopleServer {
    private PeopleServer() {
    }

    /** What Firebase's init provider does when the app starts (Robolectric starts no providers): logging in asks Firebase for the push token. */
    static void firebase() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        if (com.google.firebase.FirebaseApp.getApps(context).isEmpty()) {
            com.google.firebase.FirebaseApp.initializeApp(context);
        }
    }

    /** Logs in with a seeded account's mobile number and password, the way the login form does. */
    static void logIn(Activity activity, String mobile, String password) throws InterruptedException {
        LoginDialog login = new LoginDialog(activity, null);
        login.show();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
        login.findViewById(R.id.lr_tv_log).performClick();
        Wait.until("the login", () -> UserSession.isLoggedIn(activity));
    }
}

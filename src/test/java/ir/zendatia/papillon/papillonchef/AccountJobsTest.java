/*
 * Drives the account dialogs end to end under Robolectric, with PeopleServer.firebase() run before
 * each test. Three flows are covered. A guest opening a profile gets the login prompt, fails phone
 * and password validation and then a wrong password, logs in, and sees the profile. A new user
 * registers by mobile and confirms the SMS code. A user sends the forgotten-password request.
 * Server replies arrive asynchronously, so results are awaited with Wait.until polling.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ViewFlipper;
import android.widget.TextView;

import ir.tapsell.plus.LoginDialog;
import ir.tapsell.plus.ForgotPasswordDialog;
import ir.tapsell.plus.RegisterDialog;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs pending main-looper tasks first, so a dialog shown from a posted task is already the
     * latest one.
     */
    private static Dialog latest() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @org.junit.Before
    public void firebase() {
        PeopleServer.firebase();
    }

    @Test
    public void aGuestOnAProfileLogsInAndThenSeesTheProfile() throws Exception {
        // Opening a profile without a session shows D_LR before anything else.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Ac_UP.class).putExtra("hid", "reza8p0o9i8u7y6t5r4e");
        Ac_UP profile = Robolectric.buildActivity(Ac_UP.class, open).setup().get();
        Dialog ask = latest();
        assertTrue(ask instanceof D_LR);

        // The same lr_tv_log id is clicked on D_LR and then on the login dialog.
        ask.findViewById(R.id.lr_tv_log).performClick();
        Dialog login = latest();
        assertTrue(login instanceof LoginDialog);
        // The checks run in order: with both fields empty, the phone error shows first; once a
        // phone is set, the password error shows.
        login.findViewById(R.id.lr_tv_log).performClick();
        assertEquals("لطفا شماره موبایل خود را وارد کنید",
                ((TextView) login.findViewById(R.id.login_tv_error)).getText().toString());
        ((EditText) login.findViewById(R.id.login_et_phone)).setText("9120000000");
        login.findViewById(R.id.lr_tv_log).performClick();
        assertEquals("لطفا رمز عبور خود را وارد کنید",
                ((TextView) login.findViewById(R.id.login_tv_error)).getText().toString());

        ((EditText) login.findViewById(R.id.login_et_password)).setText("wrong");
        login.findViewById(R.id.lr_tv_log).performClick();
        // A wrong password only yields an error after the server answers, hence the wait.
        Wait.until(() -> !((TextView) login.findViewById(R.id.login_tv_error)).getText().toString().isEmpty());
        assertEquals("نام کاربری یا رمز عبور اشتباه است.", ((TextView) login.findViewById(R.id.login_tv_error)).getText().toString());

        ((EditText) login.findViewById(R.id.login_et_phone)).setText("9121111111");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("sara1234");
        login.findViewById(R.id.lr_tv_log).performClick();
        // After a successful login, the session holds the logged-in user's name, while the profile
        // shows its owner's name.
        Wait.until(() -> UserSession.isLoggedIn(profile));
        assertEquals("سارا", UserSession.getName(profile));
        // the login dialog's callback loads the page it was guarding
        TextView name = profile.findViewById(R.id.profile_tv_name);
        Wait.until(() -> "رضا".equals(name.getText().toString()));
    }

    @Test
    public void aNewUserRegistersByMobileAndConfirmsTheSmsCode() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        // D_LR is shown directly here, with an empty second argument.
        new D_LR(host, "").show();
        latest().findViewById(R.id.lr_tv_reg).performClick();
        Dialog register = latest();
        assertTrue(register instanceof RegisterDialog);
        ((EditText) register.findViewById(R.id.reg_et_name)).setText("نرگس");
        ((EditText) register.findViewById(R.id.reg_et_phone)).setText("9124444444");
        ((EditText) register.findViewById(R.id.reg_et_password)).setText("narges1234");
        ((CheckBox) register.findViewById(R.id.checkBox1)).setChecked(true);
        // Registering first asks in an alert whether the number is right; the positive button
        // confirms it.
        register.findViewById(R.id.reg_tv_register).performClick();
        // "is this number right?"
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewFlipper pages = register.findViewById(R.id.flipper_verify_mobile);
        // Child 1 of the flipper is the code-entry page; it appears once the server accepts the
        // number.
        Wait.until(() -> pages.getDisplayedChild() == 1);

        ((EditText) register.findViewById(R.id.et_verify_code)).setText("12345");
        register.findViewById(R.id.tv_check_code).performClick();
        // A correct code logs the user in under the name given at registration.
        Wait.until(() -> UserSession.isLoggedIn(host));
        assertEquals("نرگس", UserSession.getName(host));
    }

    @Test
    public void theForgottenPasswordFormSendsTheResetRequest() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        // The login dialog is built with a null second argument and shown on its own.
        LoginDialog login = new LoginDialog(host, null);
        login.show();
        login.findViewById(R.id.l_tv_lostpass).performClick();
        Dialog forgot = latest();
        assertTrue(forgot instanceof ForgotPasswordDialog);
        ((EditText) forgot.findViewById(R.id.lp_phone)).setText("9121111111");
        forgot.findViewById(R.id.lp_lostpass).performClick();
        TextView answer = forgot.findViewById(R.id.lp_eps);
        // The reply text fills in asynchronously.
        Wait.until(() -> !answer.getText().toString().isEmpty());
        assertEquals("رمز عبور تازه برای شما فرستاده شد.", answer.getText().toString());
        // After the request, the cancel button shows the asserted label.
        assertEquals("خروج", ((TextView) forgot.findViewById(R.id.lp_cancel)).getText().toString());
    }
}

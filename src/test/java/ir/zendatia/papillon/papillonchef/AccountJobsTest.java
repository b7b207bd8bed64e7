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

    private static Dialog latest() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aGuestOnAProfileIsAskedToLogInAndTheServerChecksThePassword() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Ac_UP.class).putExtra("hid", "reza8p0o9i8u7y6t5r4e");
        Ac_UP profile = Robolectric.buildActivity(Ac_UP.class, open).setup().get();
        Dialog ask = latest();
        assertTrue(ask instanceof D_LR);

        ask.findViewById(R.id.lr_tv_log).performClick();
        Dialog login = latest();
        assertTrue(login instanceof LoginDialog);
        login.findViewById(R.id.lr_tv_log).performClick();
        assertEquals("لطفا شماره موبایل خود را وارد کنید",
                ((TextView) login.findViewById(R.id.login_tv_error)).getText().toString());
        ((EditText) login.findViewById(R.id.login_et_phone)).setText("9120000000");
        login.findViewById(R.id.lr_tv_log).performClick();
        assertEquals("لطفا رمز عبور خود را وارد کنید",
                ((TextView) login.findViewById(R.id.login_tv_error)).getText().toString());

        ((EditText) login.findViewById(R.id.login_et_password)).setText("wrong");
        login.findViewById(R.id.lr_tv_log).performClick();
        PeopleServer.await(() -> !((TextView) login.findViewById(R.id.login_tv_error)).getText().toString().isEmpty());
        assertEquals("نام کاربری یا رمز عبور اشتباه است.", ((TextView) login.findViewById(R.id.login_tv_error)).getText().toString());

        login.findViewById(R.id.l_tv_lostpass).performClick();
        assertTrue(latest() instanceof ForgotPasswordDialog);
    }

    @Test
    public void theForgottenPasswordFormSendsTheResetRequest() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        LoginDialog login = new LoginDialog(host, null);
        login.show();
        login.findViewById(R.id.l_tv_lostpass).performClick();
        Dialog forgot = latest();
        assertTrue(forgot instanceof ForgotPasswordDialog);
        ((EditText) forgot.findViewById(R.id.lp_phone)).setText("9121111111");
        forgot.findViewById(R.id.lp_lostpass).performClick();
        TextView answer = forgot.findViewById(R.id.lp_eps);
        PeopleServer.await(() -> !answer.getText().toString().isEmpty());
        assertEquals("رمز عبور تازه برای شما فرستاده شد.", answer.getText().toString());
        assertEquals("خروج", ((TextView) forgot.findViewById(R.id.lp_cancel)).getText().toString());
    }
}

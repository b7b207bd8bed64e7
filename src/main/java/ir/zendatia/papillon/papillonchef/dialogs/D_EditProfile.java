/*
 * Shows a menu of account actions. Each row opens another screen or dialog and then dismisses this
 * menu. The picture row starts Ac_UserPi for a result. The name, username, bio and email rows open
 * D_ChangeProfile with different integer arguments, and the email row first asks for confirmation.
 * Mobile, password and colour each open their own dialog. Logout asks for confirmation, then
 * clears the session through UserSession and finishes the host activity.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.Ac_UserPi;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;

public class D_EditProfile extends Dialog
{
    /**
     * Every follow-up dialog and AlertDialog is built on this activity rather than on this dialog,
     * so they stay open after this menu is dismissed.
     */
    public Activity activity;
    Typeface fontTypeface;

    public D_EditProfile(Activity a)
    {
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_editprofile);

        // width of dialog
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Uses 90% of the screen width, or 55% when the screen is wider than it is tall. For
        // example, 1280x720 gives 1152 > 648, so the width becomes 704.
        int dialogWidth = (int) (metrics.widthPixels * 0.9);
        int dialogHeight = (int) (metrics.heightPixels * 0.9);
        if (dialogWidth > dialogHeight)
        {
            dialogWidth = (int) (metrics.widthPixels * 0.55);
        }
        if (getWindow() != null)
        {
            getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        fontTypeface = AppUtils.getFontTypeFace(activity);
        TextView title = findViewById(R.id.tv_title);
        title.setTypeface(fontTypeface);

        TextView changePicture = findViewById(R.id.change_picture);
        changePicture.setTypeface(fontTypeface);

        TextView changeName = findViewById(R.id.change_name);
        changeName.setTypeface(fontTypeface);

        TextView changeEmail = findViewById(R.id.change_email);
        changeEmail.setTypeface(fontTypeface);

        TextView changeMobile = findViewById(R.id.change_mobile);
        changeMobile.setTypeface(fontTypeface);

        TextView changeUsername = findViewById(R.id.change_username);
        changeUsername.setTypeface(fontTypeface);

        TextView changeBio = findViewById(R.id.change_bio);
        changeBio.setTypeface(fontTypeface);

        TextView changeColor = findViewById(R.id.change_color);
        changeColor.setTypeface(fontTypeface);

        TextView changePassword = findViewById(R.id.change_password);
        changePassword.setTypeface(fontTypeface);

        TextView logout = findViewById(R.id.logout);
        logout.setTypeface(fontTypeface);

        TextView cancel = findViewById(R.id.tv_cancel);
        cancel.setTypeface(fontTypeface);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        changePicture.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The result returns to the activity's onActivityResult with request code 500, so
                // the activity must check for that value.
                final int MY_REQUEST_CODE = 500;
                Intent i = new Intent(activity, Ac_UserPi.class);
                // The dialog is dismissed right after the activity starts, so this menu is not
                // shown when the user comes back.
                activity.startActivityForResult(i, MY_REQUEST_CODE);
                dismiss();
            }
        });

        changeName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // D_ChangeProfile receives 1 here; the other rows pass 2, 3 and 4, and that value
                // is the only difference between them.
                D_ChangeProfile dial = new D_ChangeProfile(activity, 1);
                // The follow-up dialog is shown only when it has a window. This menu is dismissed
                // either way, so if there is no window, nothing appears.
                if (dial.getWindow() != null)
                {
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dial.show();
                }
                dismiss();
            }
        });
        changeEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The warning is shown first, and D_ChangeProfile with 4 opens only after the
                // positive button. This menu closes as soon as the warning appears.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("تغییر ایمیل");
                builder.setMessage("برای فعال شدن حساب کاربری ، تایید ایمیل مجددا لازم می شود");
                builder.setIcon(R.drawable.report);
                builder.setPositiveButton("تغییر ایمیل", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        D_ChangeProfile dial = new D_ChangeProfile(activity, 4);
                        if (dial.getWindow() != null)
                        {
                            dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            dial.show();
                        }
                    }
                });
                builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancelling closes only the warning; this menu was already dismissed when
                        // the warning opened.
                        dialog.cancel();
                    }
                });
                builder.show();
                dismiss();
            }
        });
        changeMobile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // D_ChangeMobile is shown with a transparent window background, the same way as
                // the other follow-up dialogs.
                D_ChangeMobile dial = new D_ChangeMobile(activity);
                if (dial.getWindow() != null)
                {
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dial.show();
                }
                dismiss();
            }
        });
        changeUsername.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                D_ChangeProfile dial = new D_ChangeProfile(activity, 2);
                if (dial.getWindow() != null)
                {
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dial.show();
                }
                dismiss();
            }
        });
        changeBio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                D_ChangeProfile dial = new D_ChangeProfile(activity, 3);
                if (dial.getWindow() != null)
                {
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dial.show();
                }
                dismiss();
            }
        });
        changePassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                D_ChangePassword dial = new D_ChangePassword(activity);
                if (dial.getWindow() != null)
                {
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dial.show();
                }
                dismiss();
            }
        });
        changeColor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                D_ChooseColor dial = new D_ChooseColor(activity);
                if (dial.getWindow() != null)
                {
                    dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dial.show();
                }
                dismiss();
            }
        });
        logout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Logout is confirmed first; choosing the negative button only cancels the prompt.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("آیا می خواهید از حساب کاربری خود خارج شوید ؟");
                builder.setMessage("با خارج شدن از حساب کاربری لایک های ذخیره شده در دستگاهتان حذف خواهد شد. البته این لایک ها در حساب کاربری شما ذخیره شده اند.");
                builder.setPositiveButton("بله", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The session is cleared before the toast and before finishing the
                        // activity, so nothing that runs afterwards sees a logged-in user.
                        UserSession.logout(activity);
                        Toast.makeText(activity, "خارج شدید", Toast.LENGTH_LONG).show();
                        // The host activity is closed, which means the user does not stay on a
                        // screen meant for the signed-in account.
                        activity.finish();
                    }
                });
                builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
                builder.show();
                dismiss();
            }
        });
    }
}

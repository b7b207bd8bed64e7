/*
 * Shows confirmation dialogs for reporting a review, a picture or video, or a user, and remembers
 * each report per id in a SharedPreferences store chosen by kind. A dialog opens only if the id is
 * not flagged yet; otherwise a toast says it was already reported. Confirming marks the id true
 * and appends it to a comma-terminated pending list under a fixed key, but only when
 * NetworkUtils.ensureConnected passes. Nothing is sent over the network in this code.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;

public abstract class ReportDialogs {
    /**
     * The comment id itself is the key in the comments report store, and pending ids go under
     * toReportIds.
     */
    public static void showReviewReportDialog(final String id, final Activity activity) {
        final SharedPreferences prefs = PrefsProvider.getSharedPreferences_Reports_Comments(activity);
        // A missing key reads as false, so an id not seen before opens the dialog.
        if (!prefs.getBoolean(id, false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
            builder.setTitle("گزارش نظر");
            builder.setMessage("لطفا جهت ایجاد محیطی مناسب در صورت مشاهده نظرات خلاف قوانین و نامناسب ، بر روی دکمه گزارش کلیک کنید");
            builder.setIcon(R.drawable.report);
            builder.setPositiveButton("گزارش", new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialogInterface, int which) {
                    // When not connected, nothing is stored and the button still closes the
                    // dialog, so the same id can be reported on a later try.
                    if (NetworkUtils.ensureConnected(activity)) {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean(id, true);
                        // Each id gets a trailing comma: starting empty, reporting 12 and then 34
                        // gives "12,34,".
                        edit.putString("toReportIds", prefs.getString("toReportIds", "") + id + ",");
                        // apply writes to disk in the background, but the in-memory preferences
                        // already hold the change, so an immediate second tap on this id shows the
                        // already-reported toast.
                        edit.apply();
                        // Duration 1 is Toast.LENGTH_LONG.
                        Toast.makeText(activity, "گزارش ارسال شد ، با تشکر از همکاری شما", 1).show();
                    }
                }
            });
            builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Cancel only closes the dialog and stores nothing, so the id stays
                    // reportable.
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } else {
            Toast.makeText(activity, "شما قبلا این نظر را گزارش داده اید", 1).show();
        }
    }

    /**
     * isVideo only picks the title and message; pictures and videos share the pictures store and
     * the toReportHids key.
     */
    public static void showMediaReportDialog(final String id, final Activity activity, boolean isVideo) {
        final SharedPreferences prefs = PrefsProvider.getSharedPreferences_Reports_Pictures(activity);
        if (!prefs.getBoolean(id, false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
            if (!isVideo) {
                builder.setTitle("گزارش تصویر نامناسب");
                builder.setMessage("لطفا جهت ایجاد محیطی مناسب در صورت مشاهده تصاویر خلاف قوانین و نامناسب ، بر روی دکمه گزارش کلیک کنید");
            } else {
                builder.setTitle("گزارش ویدیو نامناسب");
                builder.setMessage("لطفا جهت ایجاد محیطی مناسب در صورت مشاهده ویدیوهای خلاف قوانین و نامناسب ، بر روی دکمه گزارش کلیک کنید");
            }
            builder.setIcon(R.drawable.report);
            builder.setPositiveButton("گزارش", new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (NetworkUtils.ensureConnected(activity)) {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean(id, true);
                        // The list has the same comma-terminated format as toReportIds.
                        edit.putString("toReportHids", prefs.getString("toReportHids", "") + id + ",");
                        edit.apply();
                        Toast.makeText(activity, "گزارش ارسال شد ، با تشکر از همکاری شما", 1).show();
                    }
                }
            });
            builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } else {
            // This message is shared by pictures and videos.
            Toast.makeText(activity, "شما قبلا این مورد را گزارش داده اید", 1).show();
        }
    }

    /**
     * Writes the pending id under toReportHids, the key media reports use, but inside the users
     * preferences store.
     */
    public static void showUserReportDialog(final String id, final Activity activity) {
        final SharedPreferences prefs = PrefsProvider.getSharedPreferences_Reports_Users(activity);
        if (!prefs.getBoolean(id, false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
            builder.setTitle("گزارش کاربر");
            builder.setMessage("لطفا جهت ایجاد محیطی مناسب در صورت مشاهده صفحات کاربری خلاف قوانین و نامناسب ، بر روی دکمه گزارش کلیک کنید");
            builder.setIcon(R.drawable.report);
            builder.setPositiveButton("گزارش", new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (NetworkUtils.ensureConnected(activity)) {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean(id, true);
                        edit.putString("toReportHids", prefs.getString("toReportHids", "") + id + ",");
                        edit.apply();
                        Toast.makeText(activity, "گزارش ارسال شد ، با تشکر از همکاری شما", 1).show();
                    }
                }
            });
            builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } else {
            Toast.makeText(activity, "شما قبلا این کاربر را گزارش داده اید", 1).show();
        }
    }
}

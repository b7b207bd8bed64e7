/*
 * Lets the user tick any of four notification categories and asks the server to clear them.
 * setupViews makes each row toggle its checkbox and makes the clear button check that at least one
 * box is ticked before starting ClearNotifsTask. The task shows a non-cancelable progress dialog
 * and sends the user's hid, token and one 0/1 flag per category. On success it makes
 * Ac_Notifications refresh and closes this dialog. On failure it shows a message and leaves the
 * dialog open for a retry.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.Alerts;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.Ac_Notifications;
import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.Splash;
import ir.zendatia.papillon.papillonchef.UserFunction;

import java.util.HashMap;

import org.json.JSONObject;

public class D_ClearNotifs extends Dialog {

	Ac_Notifications activity;

	Typeface typeface;

	public D_ClearNotifs(Ac_Notifications activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_clear_notifs);

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The width is 90% of the screen, falling to 55% when the 90% width exceeds the 90%
		// height, as in landscape.
		int width = (int) (metrics.widthPixels * 0.9);
		int height = (int) (metrics.heightPixels * 0.9);
		if (width > height)
			width = (int) (metrics.widthPixels * 0.55);
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

		typeface = AppUtils.getFontTypeFace(activity);
		setupViews();
	}

	private void setupViews() {
		TextView tv;

		tv = findViewById(R.id.tv_title);
		tv.setTypeface(typeface);

		tv = findViewById(R.id.tv_notif1);
		tv.setTypeface(typeface);

		tv = findViewById(R.id.tv_notif2);
		tv.setTypeface(typeface);

        tv = findViewById(R.id.tv_notif3);
        tv.setTypeface(typeface);

        tv = findViewById(R.id.tv_notif4);
        tv.setTypeface(typeface);

		tv = findViewById(R.id.tv_clear);
		tv.setTypeface(typeface);

		tv = findViewById(R.id.tv_cancel);
		tv.setTypeface(typeface);

		final CheckBox notif1Box = findViewById(R.id.checkbox_notif1);
		final CheckBox notif2Box = findViewById(R.id.checkbox_notif2);
        final CheckBox notif3Box = findViewById(R.id.checkbox_notif3);
        final CheckBox notif4Box = findViewById(R.id.checkbox_notif4);

		// Tapping anywhere on a row flips its checkbox, so the whole row works as the toggle
		// target.
		findViewById(R.id.rel_notif1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notif1Box.setChecked(!notif1Box.isChecked());
			}
		});

		findViewById(R.id.rel_notif2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notif2Box.setChecked(!notif2Box.isChecked());
			}
		});

		findViewById(R.id.rel_notif3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                notif3Box.setChecked(!notif3Box.isChecked());
			}
		});

		findViewById(R.id.rel_notif4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                notif4Box.setChecked(!notif4Box.isChecked());
			}
		});

		tv = findViewById(R.id.tv_cancel);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tv = findViewById(R.id.tv_clear);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean valid = true;
				// The request is sent only if at least one box is ticked; otherwise an alert asks
				// the user to choose an option.
				if (!notif1Box.isChecked() && !notif2Box.isChecked() && !notif3Box.isChecked() && !notif4Box.isChecked()) {
					valid = false;
				}
				if (valid) {
					// The checkbox views themselves are passed in, and their state is read when
					// doInBackground builds the request.
					new ClearNotifsTask(activity, D_ClearNotifs.this, notif1Box, notif2Box, notif3Box, notif4Box)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					Alerts.show(activity, "لطفا یکی از گزینه ها را انتخاب کنید");
				}
			}
		});

	}

	/**
	 * Being static, the task keeps no hidden reference to the dialog; it holds the activity,
	 * dialog and checkboxes through its own fields instead.
	 */
	private static class ClearNotifsTask extends AsyncTask<Void, Void, String> {

		private Ac_Notifications activity;
		D_ClearNotifs dialog;
		private CheckBox notif1Box;
		private CheckBox notif2Box;
        private CheckBox notif3Box;
        private CheckBox notif4Box;

        ProgressDialog m_Dialog;

		boolean success = true;
		String message;

		ClearNotifsTask(Ac_Notifications activity, D_ClearNotifs dialog, CheckBox notif1Box, CheckBox notif2Box, CheckBox notif3Box, CheckBox notif4Box) {
			this.activity = activity;
			this.dialog = dialog;
            this.notif1Box = notif1Box;
            this.notif2Box = notif2Box;
            this.notif3Box = notif3Box;
            this.notif4Box = notif4Box;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            m_Dialog = new ProgressDialog(activity);
			m_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_Dialog.setMessage("لطفا صبر کنید ...");
			m_Dialog.setIndeterminate(true);
			// Not cancelable, so the user cannot back out while the request runs. onPostExecute
			// dismisses it on both the success and failure paths.
			m_Dialog.setCancelable(false);
			m_Dialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				HashMap<String, String> map = new HashMap<>();
				map.put("hid", UserFunction.getUserHID(activity));
				map.put("token", UserFunction.getUserToken(activity));
				// Each flag is "1" or "0". For example, ticking boxes 1 and 3 sends notif1=1,
				// notif2=0, notif3=1, notif4=0.
				map.put("notif1", (notif1Box.isChecked() ? 1 : 0) + "");
				map.put("notif2", (notif2Box.isChecked() ? 1 : 0) + "");
                map.put("notif3", (notif3Box.isChecked() ? 1 : 0) + "");
                map.put("notif4", (notif4Box.isChecked() ? 1 : 0) + "");
				JSONObject object = JSONParser.get("https://api.cookbook.example/310/op/clear-notifications", map, false, activity);
				int i = object.getInt("success");
				// The message is read before success is checked, so the server's text is shown for
				// both outcomes.
				message = object.getString("message");
				if (i != 1) {
					success = false;
				}
			} catch (Exception e) {
				Logger.logSilently(e);
				success = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (success) {
				activity.refreshFromRemoveNotificationDialog();
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				dialog.dismiss();
			} else {
				// message is null only when an exception occurred before it was read, so the
				// generic problem screen from Splash is used instead.
				if (message != null)
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				else
					Splash.showProblem(activity);
			}
            m_Dialog.dismiss();
		}

	}

}

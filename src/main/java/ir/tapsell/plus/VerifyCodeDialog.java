/*
 * Dialog that confirms a mobile number change with a code. onCreate sizes the window and binds
 * views. It then either requests a code at once through ResendCodeTask, or shows initialMessage
 * and starts a countdown that keeps the retry button disabled. ResendCodeTask posts the mobile and
 * country code, stores the server's retry_time in countdownSeconds and restarts the countdown.
 * VerifyMobileTask posts the typed code; on success it saves the returned mobile, cancels the
 * timer, dismisses the dialog and shows the server message. Both tasks share the dialog's views,
 * timer and countdownSeconds.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifyCodeDialog extends Dialog {
	private EditText codeInput;
	/**
	 * Replaced after each successful resend; it is cancelled only after a successful verification.
	 */
	private CountDownTimer timer;
	private TextView retryButton;
	private TextView checkButton;
	private TextView errorText;
	/**
	 * Starts at 120 and is overwritten by retry_time after a successful resend. The new value
	 * applies to the next countdown started.
	 */
	private int countdownSeconds = 120;
	private LinearLayout loadingLayout;
	/**
	 * When true, a code is requested as soon as the dialog is created instead of starting the
	 * countdown.
	 */
	private boolean sendImmediately;
	private String mobile;
	private int countryCode;
	private final Activity activity;
	private String initialMessage;

	/**
	 * Splits milliseconds into minutes and seconds for the resend label. For example, 125000 ms is
	 * 125 seconds, so minutes 2 and seconds 5 each go through NumberFormatter.
	 */
	private String formatCountdown(long millis) {
        long seconds = millis / 1000L;
        return "ارسال مجدد (" + NumberFormatter.format((int) (seconds / 60L)) + ":" + NumberFormatter.format((int) (seconds % 60L)) + ")";
	}

	private void bindViews() {
        this.errorText = findViewById(R.id.tv_verify_error);
        this.codeInput = findViewById(R.id.et_verify_code);
        this.checkButton = findViewById(R.id.tv_check_code);
        this.retryButton = findViewById(R.id.tv_verify_retry);

        this.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.ensureConnected(VerifyCodeDialog.this.activity)) {
                    // Spaces are stripped only for this emptiness check, so input of only spaces
                    // shows the error and sends nothing.
                    if (VerifyCodeDialog.this.codeInput.getText().toString().replace(" ", "").equals("")) {
                        VerifyCodeDialog.this.errorText.setText("لطفا کد فعال سازی را وارد نمایید");
                    } else {
                        // The request starts only after ensureConnected returns true for the
                        // activity.
                        new VerifyMobileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                }
            }
        });
	}

	VerifyCodeDialog(Activity activity2, boolean shouldRetry, int countryCode2, String mobile2, String message) {
        super(activity2);
        this.activity = activity2;
        this.sendImmediately = shouldRetry;
        this.countryCode = countryCode2;
        this.mobile = mobile2;
        this.initialMessage = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.d_confirm_mobile);
        DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Portrait 720x1280 gives 648 against 1152, so the width is 648. Landscape 1280x720 gives
        // 1152 against 648, so the width is 55% of 1280, which is 704.
        int dialogWidthNinetyPct = (int) (0.9d * ((double) screenWidth));
        int dialogHeightNinetyPct = (int) (0.9d * ((double) screenHeight));
        int narrowWidth = (int) (((double) screenWidth) * 0.55d);

        // Fall back to a narrower dialog when the screen is wider than it is tall
        if (dialogWidthNinetyPct <= dialogHeightNinetyPct) {
            dialogHeightNinetyPct = dialogWidthNinetyPct;
        } else {
            dialogHeightNinetyPct = narrowWidth;
        }

        if (getWindow() != null) {
            // The chosen width is held in the height variable; -2 makes the height WRAP_CONTENT.
            getWindow().setLayout(dialogHeightNinetyPct, -2);
        }

        // Must be bound before any task starts, because each task's onPreExecute shows this
        // layout.
        this.loadingLayout = findViewById(R.id.ll_loading_verify);
        bindViews();

        if (this.sendImmediately) {
            new ResendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
            // Retry is disabled and grey until the countdown ends.
            this.retryButton.setOnClickListener(null);
            this.retryButton.setTextColor(Color.parseColor("#808080"));
            this.errorText.setText(this.initialMessage);

			// With the default 120 seconds, the timer runs for 120000 ms and ticks each second.
			this.timer = new CountDownTimer((long) (this.countdownSeconds * 1000), 1000L) {
				@Override
				public void onTick(long millisUntilFinished) {
					try {
                        retryButton.setText(formatCountdown(millisUntilFinished));
					} catch (Exception exception2) {
                        // A failure while updating the label is logged, so it does not break the
                        // countdown.
                        Logger.logSilently(exception2);
					}
				}

				@Override
				public void onFinish() {
					try {
                        // When the countdown ends, retry turns to the active color and its click
                        // starts a new ResendCodeTask.
                        retryButton.setText("ارسال مجدد");
                        retryButton.setTextColor(Color.parseColor("#2980b9"));
                        retryButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new ResendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
							}
						});
					} catch (Exception exception2) {
                        Logger.logSilently(exception2);
					}
				}
			}.start();
		}
	}

	private class ResendCodeTask extends AsyncTask<String, Void, String> {
		boolean success = true;
		String countryCode;
		String message;
		/**
		 * Copied from the dialog in onPreExecute on the UI thread, before the background work
		 * reads them.
		 */
		String mobile;

		protected String requestCode(String... paramVarArgs) {
			HashMap<String, String> parameters = new HashMap<>();

			try {
				parameters.put("mobile", this.mobile);
				parameters.put("country_code", this.countryCode);

				JSONObject jSONObject = HttpHelper.postWithParams("https://api.cookbook.example/v1/user/resend-change-code", parameters, activity);
				int status = jSONObject.getInt("code");
				// The message is read before the status check. A missing message throws, so the
				// attempt counts as failed and message stays null.
				this.message = jSONObject.getString("message");

				if (status != 200) {
					this.success = false;
				} else {
                    // Written off the UI thread and read in handleResult once the task completes.
                    countdownSeconds = jSONObject.getInt("retry_time");
				}
			} catch (Exception exception2) {
                Logger.logSilently(exception2);
				this.success = false;
			}
			return null;
		}

		protected void handleResult(String str) {
			super.onPostExecute(str);
            // On success, retry is disabled again and the countdown restarts with the updated
            // countdownSeconds.
            if (success) {
                retryButton.setOnClickListener(null);
                retryButton.setTextColor(Color.parseColor("#808080"));
                errorText.setText(this.message);
                timer = new CountDownTimer((long) (VerifyCodeDialog.this.countdownSeconds * 1000), 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        try {
                            retryButton.setText(formatCountdown(millisUntilFinished));
                        } catch (Exception exception) {
                            Logger.logSilently(exception);
                        }
                    }

                    @Override
                    public void onFinish() {
                        try {
                            retryButton.setText("ارسال مجدد");
                            retryButton.setTextColor(Color.parseColor("#2980b9"));
                            retryButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new ResendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                }
                            });
                        } catch (Exception exception) {
                            Logger.logSilently(exception);
                        }
                    }
                }.start();
            } else {
                if (this.message == null) {
                    // A generic error message replaces a null message, which occurs when an
                    // exception came before the message was read.
                    this.message = "مشکلی پیش آمده است.";
                }
                errorText.setVisibility(0);
                retryButton.setTextColor(Color.parseColor("#2980b9"));
                // On failure, retry is enabled at once so the user can ask again without waiting.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ResendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                });
                errorText.setText(this.message);
                errorText.setTextColor(Color.parseColor("#ec5c4d"));
            }
            // GONE hides the loading view on both paths.
            loadingLayout.setVisibility(8);
        }

		@Override
		protected String doInBackground(String... paramVarArgs) {
			return requestCode(paramVarArgs);
		}

		@Override
		protected void onPostExecute(String str) {
			handleResult(str);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            loadingLayout.setVisibility(0);
            // Retry is disabled while the request runs, so a second tap cannot start another
            // resend.
            retryButton.setOnClickListener(null);
			this.mobile = VerifyCodeDialog.this.mobile;
            // Concatenating with an empty string turns the int country code into its decimal text.
            this.countryCode = "" + VerifyCodeDialog.this.countryCode;
		}
	}

	private class VerifyMobileTask extends AsyncTask<String, Void, String> {
		String code;
		String message;
		boolean success = true;

		protected String verifyCode(String... paramVarArgs) {
			HashMap<String, String> parameters = new HashMap<>();

			try {
				parameters.put("code", this.code);

				JSONObject jSONObject = HttpHelper.postWithParams("https://api.cookbook.example/v1/user/verify-change-mobile", parameters, activity);
				int status = jSONObject.getInt("code");
				this.message = jSONObject.getString("message");

				// Even with code 200, a missing mobile field throws, so the result counts as
				// failed and no mobile is saved.
				if (status == 200) {
					String mobile = jSONObject.getString("mobile");
					UserSession.setMobile(activity, mobile);
				} else {
					this.success = false;
				}
			} catch (Exception exception2) {
                Logger.logSilently(exception2);
				this.success = false;
			}
			return null;
		}

		protected void handleResult(String str) {
			super.onPostExecute(str);

			if (this.success) {
				// The timer is cancelled before dismissing, so its callbacks stop touching the
				// closed dialog's views.
				if (VerifyCodeDialog.this.timer != null) {
                    VerifyCodeDialog.this.timer.cancel();
				}
                dismiss();
				Alerts.show(activity, this.message);
			} else {
				if (this.message == null) {
					this.message = "مشکلی پیش آمده است.";
				}
                // The check button, hidden in onPreExecute, is shown again so the user can retry
                // with a corrected code.
                checkButton.setVisibility(0);
                errorText.setText(this.message);
                errorText.setTextColor(Color.parseColor("#ec5c4d"));
			}
            loadingLayout.setVisibility(8);
		}

		@Override
		protected String doInBackground(String... paramVarArgs) {
			return verifyCode(paramVarArgs);
		}

		@Override
		protected void onPostExecute(String str) {
			handleResult(str);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            // Hiding the check button blocks a second submission while the request runs.
            checkButton.setVisibility(8);
            loadingLayout.setVisibility(0);
			// The code is read on the UI thread and sent as typed, spaces included.
			this.code = VerifyCodeDialog.this.codeInput.getText().toString();
		}
	}
}

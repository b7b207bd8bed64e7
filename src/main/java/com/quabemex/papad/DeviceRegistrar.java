/*
 * Registers the device with a remote endpoint on a background thread and stores the returned
 * settings as preferences. register builds a map of package name, encoded package name and user
 * agent, passes it through PapadLog.buildParams and posts it. On code 200 it copies fields of
 * result.config into prefs, with each group in its own try so one bad group doesn't stop the rest.
 * handleResult then runs on the main thread: success records the session time, and failure
 * schedules a new task whose retry count is one higher, up to the "rtre" limit, with a delay that
 * triples each attempt.
 */
package com.quabemex.papad;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class DeviceRegistrar {
    DeviceRegistrar(Context context) {
        new RegistrationTask(0, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class RegistrationTask extends AsyncTask<String, String, String> {
        /**
         * Starts true and is cleared by register on failure; handleResult reads it afterwards,
         * since AsyncTask runs onPostExecute only after doInBackground returns.
         */
        private boolean success;
        /**
         * Counts the attempts made before this task: 0 for the first task, and one more for each
         * retry task.
         */
        private int retryCount;
        private Context context;

        RegistrationTask(int retryCount, Context context) {
            this.success = true;
            this.retryCount = retryCount;
            this.context = context;
        }

        protected String register(String... args) {
            try {
                // get package info
                HashMap<String, String> data = new HashMap<>();
                String packageName = AppPrefs2.getAppPackageName(context);

                if (packageName != null) {
                    data.put("pkg", packageName);
                    String encodedPackageName = AppPrefs2.encodePackageName(context);
                    if (encodedPackageName != null)
                        data.put("en", encodedPackageName);
                }

                try {
                    String userAgent = UserAgentHelper.getUserAgent(context, null);
                    if (userAgent != null)
                        data.put("ua", userAgent);
                } catch (Exception ex) {
                    PapadLog.logException(ex);
                }

                HashMap<String, String> params = PapadLog.buildParams(context, 0, data, false);
                if (params == null) {
                    success = false;
                    return null;
                }

                // AdConfig.isProduction decides whether the registration endpoint or the test
                // endpoint is used.
                String url = AdConfig.isProduction(context) ? "https://api.service.example/v2/reg" : "https://api.service.example/v2/test/device";
                JSONObject jsonResponse = NetworkHelper.requestJsonPost(url, params);
                // A code other than 200 marks failure and leads to a retry; a missing "code"
                // throws into the outer catch, which also marks failure.
                if (jsonResponse.getInt("code") == 200) {
                    JSONObject result = null;
                    try {
                        JSONObject data_result = jsonResponse.getJSONObject("result");
                        result = data_result.getJSONObject("config");
                    } catch (Exception ex) {
                        PapadLog.logException(ex);
                        // Returns with success still true, so handleResult records a session and
                        // schedules no retry.
                        return null;
                    }

                    try {
                        if (AppPrefs2.hasValue(result, "pbl")) {
                            AppPrefs2.setStringPref(context, "pbl", result.getString("pbl"));
                            if (AppPrefs2.hasValue(result, "pblv"))
                                AppPrefs2.setIntPref(context, "pblv", result.getInt("pblv"));
                        } else {
                            // When "pbl" is absent, the stored value is cleared and its version is
                            // set to -1; when "pbl" is present but "pblv" is not, the old version
                            // is kept.
                            AppPrefs2.setStringPref(context, "pbl", null);
                            AppPrefs2.setIntPref(context, "pblv", -1);
                        }
                    } catch (Exception ex) {
                        PapadLog.logException(ex);
                    }

                    try {
                        // Follows the same store-or-clear pattern as "pbl", with "pooblv" as its
                        // version.
                        if (AppPrefs2.hasValue(result, "poobl")) {
                            AppPrefs2.setStringPref(context, "poobl",
                                    result.getString("poobl"));
                            if (AppPrefs2.hasValue(result, "pooblv"))
                                AppPrefs2.setIntPref(context, "pooblv", result.getInt("pooblv"));
                        } else {
                            AppPrefs2.setStringPref(context, "poobl", null);
                            AppPrefs2.setIntPref(context, "pooblv", -1);
                        }
                    } catch (Exception ex) {
                        PapadLog.logException(ex);
                    }

                    try {
                        if (AppPrefs2.hasValue(result, "csoc"))
                        {
                            JSONObject csoc = result.getJSONObject("csoc");
                            AdConfig.saveConfig(context, csoc);
                        }
                    } catch (Exception ex) {
                        PapadLog.logException(ex);
                    }

                    try {
                        if (AppPrefs2.hasValue(result, "rtce"))
                            AppPrefs2.setIntPref(context, "rtce", result.getInt("rtce"));
                        if (AppPrefs2.hasValue(result, "rtav"))
                            AppPrefs2.setIntPref(context, "rtav", result.getInt("rtav"));
                        // read base wait time
                        if (AppPrefs2.hasValue(result, "rwt"))
                            AppPrefs2.setLongPref(context, "rwt", result.getInt("rwt") * 1000);
                        // Values given in seconds are stored in milliseconds; for example, "rwt" 5
                        // is stored as 5000. The product is computed as an int before it is
                        // widened to long.
                        if (AppPrefs2.hasValue(result, "ltig"))
                            AppPrefs2.setLongPref(context, "ltig", result.getInt("ltig") * 1000);
                        if (AppPrefs2.hasValue(result, "ltis"))
                            AppPrefs2.setLongPref(context, "ltis", result.getInt("ltis") * 1000);
                        if (AppPrefs2.hasValue(result, "rtre"))
                            AppPrefs2.setIntPref(context, "rtre", result.getInt("rtre"));
                        // "rets" and "rgwt" are stored unscaled; AdLauncher passes "rgwt" straight
                        // to postDelayed, so it is read as milliseconds.
                        if (AppPrefs2.hasValue(result, "rets"))
                            AppPrefs2.setLongPref(context, "rets", result.getInt("rets"));
                        if (AppPrefs2.hasValue(result, "rgwt"))
                            AppPrefs2.setLongPref(context, "rgwt", result.getInt("rgwt"));


                        if (AppPrefs2.hasValue(result, "spriingov"))
                            AppPrefs2.setBooleanPref(context, "spriingov", result.getBoolean("spriingov"));
                        if (AppPrefs2.hasValue(result, "spriingon"))
                            AppPrefs2.setBooleanPref(context, "spriingon", result.getBoolean("spriingon"));

                        if (AppPrefs2.hasValue(result, "avcbg"))
                            AppPrefs2.setIntPref(context, "avcbg", result.getInt("avcbg"));

                        if (AppPrefs2.hasValue(result, "fulgi"))
                            AppPrefs2.setIntPref(context, "fulgi", result.getInt("fulgi"));

                        if (AppPrefs2.hasValue(result, "cipat")) {
                            final JSONArray adFilters = result.getJSONArray("cipat");
                            // Each entry writes two prefs keyed by its "ciat" number. For example,
                            // ciat 7, ciatv 1 and ciatma 60 give "ciat7" true and "ciatma7" 60000.
                            // An entry missing a field throws, and the entries after it are
                            // skipped.
                            for (int i = 0; i < adFilters.length(); i++) {
                                final JSONObject filterInfo = adFilters.getJSONObject(i);
                                final int filterName = filterInfo.getInt("ciat");
                                final int filterValue = filterInfo.getInt("ciatv");

                                AppPrefs2.setBooleanPref(context, "ciat" + filterName, filterValue == 1);

                                final long popExpr = filterInfo.getInt("ciatma") * 1000;
                                AppPrefs2.setLongPref(context, "ciatma" + filterName, popExpr);
                            }
                        }
                    } catch (Exception ex) {
                        PapadLog.logException(ex);
                    }
                } else success = false;
            } catch (Exception ex) {
                PapadLog.logException(ex);
                success = false;
            }

            return null;
        }

        protected void handleResult(String result) {
            // handleResult takes over the body of onPostExecute, so it calls the superclass method
            // itself.
            super.onPostExecute(result);

            try {
                if (success) {
                    AppPrefs2.setLastSessionTime(context, Calendar.getInstance().getTimeInMillis());
                    PapadLog.logTagged("reg", "ok");
                } else {
                    PapadLog.logTaggedError("reg", "nok");

                    // retry count
                    try {
                        // The limit defaults to 3 when the server never sent "rtre".
                        int requestRetryCount = AppPrefs2.getIntPref(context, "rtre", 3);
                        // register again if failed and requestRetryCount is not exceeded
                        if (retryCount < requestRetryCount)
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new RegistrationTask(retryCount + 1, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }, (int) Math.pow(3, retryCount) * AppPrefs2.getLongPref(context, "rwt", 3000L));

                    } catch (Exception ex) {
                        PapadLog.logException(ex);
                    }
                }
            } catch (Exception ex) {
                PapadLog.logException(ex);
            }
        }

        @Override
        protected String doInBackground(String... args) {
            return register(args);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }
}

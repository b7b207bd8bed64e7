/*
 * Static helpers that attach reporting callbacks to futures, running each one on the shared
 * callback executor. Each attach method does nothing while CallbackFlags.enabled is false. The two
 * flagged variants differ only in the boolean handed to FlaggedCallback. The class also matches
 * strings against a configured pattern and maps signal errors to numeric codes.
 */
package ir.tapsell.plus;

import android.text.TextUtils;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.nonagon.signalgeneration.zzf;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.regex.Pattern;

public abstract class FutureCallbacks {
    public static void addFutureCallback(ListenableFuture future, ResultReporter reporter, ReportContext errorCallback) {
        addFutureCallbackInternal(future, reporter, errorCallback, false);
    }

    public static void addFutureCallbackWithFlag(ListenableFuture future, ResultReporter reporter, ReportContext errorCallback) {
        addFutureCallbackInternal(future, reporter, errorCallback, true);
    }

    public static void addGatedCallback(ListenableFuture future, ResultReporter reporter, ReportContext errorCallback) {
        if (!(Boolean) CallbackFlags.enabled.get()) {
            return;
        }
        // Unlike the flagged variants, this pairs the reporter and the error context in a
        // PairedCallback.
        Cn1.addCallback(ChainableFuture.from(future), new PairedCallback(reporter, errorCallback), SharedExecutors.callbackExecutor);
    }

    public static void addGatedSimpleCallback(ListenableFuture future, ReportContext errorCallback) {
        if (!(Boolean) CallbackFlags.enabled.get()) {
            return;
        }
        Cn1.addCallback(ChainableFuture.from(future), new SimpleCallback(errorCallback), SharedExecutors.callbackExecutor);
    }

    public static boolean matchesPattern(String s) {
        // Null or empty input never matches, so the configured pattern is not read.
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        ConfigFlag flag = ConfigFlags.matchPattern;
        // The regex is fetched from configuration on every call, and Pattern.matches requires the
        // whole string to match it.
        return Pattern.matches((String) zzba.zzc().a(flag), s);
    }

    public static int mapErrorCode(SignalError e) {
        // The zze result minus one selects the code. A result of 1 or 2 gives 7, and any other
        // result gives 23.
        int kind = zzf.zze(e) - 1;
        if (kind != 0 && kind != 1) {
            return 23;
        }
        return 7;
    }

    private static void addFutureCallbackInternal(ListenableFuture future, ResultReporter reporter, ReportContext errorCallback, boolean flag) {
        if (!(Boolean) CallbackFlags.enabled.get()) {
            return;
        }
        Cn1.addCallback(ChainableFuture.from(future), new FlaggedCallback(reporter, errorCallback, flag), SharedExecutors.callbackExecutor);
    }
}

/*
 * Wraps an object and calls its methods by name through reflection: "init", "close", "lcs", "he"
 * and "xss". Every call is synchronized on this instance. Each of the three signal getters fills a
 * map from SignalParams with a mode key "f" ("q", "c" or "v") plus context and view details. It
 * passes that map to "xss", then wraps the returned bytes in a message and Base64-encodes it; any
 * failure there gives null instead of an exception. The other calls turn any reflective failure
 * into zzfpq with their own code, and the touch and close calls report elapsed time to the
 * TimingReporter.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.internal.ads.b5;
import com.google.android.gms.internal.ads.r0;
import com.google.android.gms.internal.ads.s0;
import com.google.android.gms.internal.ads.zzfpq;

import java.util.HashMap;
import java.util.Map;

final class ReflectiveSignalProvider implements SignalCollector {
    private final Object target;
    private final EngineConfig config;
    private final SignalParams params;
    private final TimingReporter logger;

    ReflectiveSignalProvider(Object target, EngineConfig config, SignalParams params, TimingReporter logger) {
        this.target = target;
        this.config = config;
        this.params = params;
        this.logger = logger;
    }

    @Override
    public final synchronized String getQuerySignals(Context context, String requestId) {
        // Keys written here replace any entries with the same name already in the map returned by
        // params.
        final Map queryParams = params.queryParams();
        queryParams.put("f", "q");
        queryParams.put("ctx", context);
        queryParams.put("aid", null);
        return encodeBase64(callNative( null, queryParams));
    }

    @Override
    public final synchronized void reportTouchEvent(String requestId, MotionEvent event) throws zzfpq {
        try {
            final long start = System.currentTimeMillis();
            HashMap eventParams = new HashMap();
            Throwable trace = new Throwable();
            eventParams.put("t", trace);
            eventParams.put("aid", null);
            eventParams.put("evt", event);
            // getDeclaredMethod finds only methods declared on the target's own class, not
            // inherited ones, so "he" must be declared there with a single Map parameter.
            target.getClass().getDeclaredMethod("he", new Class[] {Map.class}).invoke(target, new Object[] {eventParams});
            // Timing is reported under code 3003 only on success. Any failure throws zzfpq with
            // code 2005 and skips the report.
            logger.reportTiming(3003, System.currentTimeMillis() - start);
        } catch (Exception e) {
            throw new zzfpq(2005, e);
        }
    }

    @Override
    public final synchronized String getClickSignals(Context context, String requestId, String clickString, View view, Activity activity) {
        final Map clickParams = params.clickParams();
        clickParams.put("f", "c");
        clickParams.put("ctx", context);
        clickParams.put("cs", clickString);
        clickParams.put("aid", null);
        clickParams.put("view", view);
        clickParams.put("act", activity);
        return encodeBase64(callNative(null, clickParams));
    }

    @Override
    public final synchronized String getViewSignals(Context context, String requestId, View view, Activity activity) {
        final Map viewParams = params.viewParams();
        viewParams.put("f", "v");
        viewParams.put("ctx", context);
        viewParams.put("aid", null);
        viewParams.put("view", view);
        viewParams.put("act", activity);
        return encodeBase64(callNative( null, viewParams));
    }

    public final synchronized int getSignals() throws zzfpq {
        try {
            // The result is unboxed to an int. A null or wrong-typed return fails inside the try
            // and comes out as zzfpq 2006.
            return ((Integer)target.getClass().getDeclaredMethod("lcs", new Class[0]).invoke(target));
        } catch (Exception e) {
            throw new zzfpq(2006, e);
        }
    }

    final EngineConfig getConfig() {
        return config;
    }

    public final synchronized void closeEngine() throws zzfpq {
        try {
            final long start = System.currentTimeMillis();
            target.getClass().getDeclaredMethod("close", new Class[0]).invoke(target);
            logger.reportTiming(3001, System.currentTimeMillis() - start);
        } catch (Exception e) {
            throw new zzfpq(2003, e);
        }
    }

    final synchronized boolean initEngine() throws zzfpq {
        try {
            // As in getSignals, a null or non-Boolean result fails during unboxing and comes out
            // as zzfpq 2001.
            return ((Boolean)target.getClass().getDeclaredMethod("init", new Class[0]).invoke(target));
        } catch (Exception e) {
            throw new zzfpq(2001, e);
        }
    }

    // The first map argument is ignored; null is always passed in its place.
    private final synchronized byte[] callNative( Map unused, Map requestParams) {
        final long start = System.currentTimeMillis();

        byte[] result;
        try {
            // The first Map argument of "xss" always receives null here.
            result = (byte[])target.getClass().getDeclaredMethod("xss", new Class[]{Map.class, Map.class})
                    .invoke(target, null, requestParams);
        } catch (Exception e) {
            // Reports the elapsed milliseconds with the exception under code 2007, then returns
            // null. encodeBase64 passes that on as null to the signal getters' callers.
            logger.reportError(2007, System.currentTimeMillis() - start, e);
            result = null;
        }

        return result;
    }

    /**
     * Returns null when given null. Otherwise it puts the bytes into a builder, serializes the
     * built message and encodes it with flags 11, which is URL_SAFE (8) plus NO_WRAP (2) plus
     * NO_PADDING (1), so the string has no line breaks and no trailing "=".
     */
    private static String encodeBase64(byte[] data) {
        if (data == null) {
            return null;
        } else {
            r0 builder = s0.M();
            builder.s(5);
            builder.q(b5.J(data, 0, data.length));
            s0 message = (s0)builder.m();
            return Base64.encodeToString(message.j(), 11);
        }
    }
}

/*
 * Maps a failure in preparing a click URL to a fixed fallback token. When the reportClickFailures
 * flag is on, it first reports the throwable under the attestation1 tag.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.zzt;

public final class ClickUrlFailureHandler implements ResultMapper {
    public static final ClickUrlFailureHandler INSTANCE = new ClickUrlFailureHandler();

    private ClickUrlFailureHandler() {
    }

    @Override
    public final Object apply(Object obj) {
        Throwable th = (Throwable) obj;
        ExecutorWrapper executor = BackgroundExecutors.executor;
        if (((Boolean) AttestationFlags.reportClickFailures.value()).booleanValue()) {
            zzt.zzo().w(th, "prepareClickUrl.attestation1");
        }
        // The same token is returned whether or not the report ran.
        return "failure_click_attok";
    }
}

/*
 * Turns a zzbwa into a SignalResult, with a SignalPayload built from its j field. It stores the
 * result on the outer task and returns that stored object.
 */
package ir.tapsell.plus;

import com.google.android.gms.internal.ads.zzbwa;

final class SignalResultMapper implements ResultMapper {
    final SignalTask outer;

    SignalResultMapper(SignalTask task) {
        this.outer = task;
    }

    @Override
    public final Object apply(Object obj) {
        zzbwa signals = (zzbwa) obj;
        SignalTask.setResult(this.outer, new SignalResult(signals, new SignalPayload(signals.j), null));
        return SignalTask.getResult(this.outer);
    }
}

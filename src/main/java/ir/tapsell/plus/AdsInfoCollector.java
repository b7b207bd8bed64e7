/*
 * Collects signals from an Android view and stores them on a shared builder. The constructor
 * passes the task context, two fixed strings, the builder, the index and a fixed code to the base
 * task, which provides the reflected method and the builder used in collect. When a view is
 * present, collect reads two feature flags and the screen metrics and calls the method statically.
 * It then parses the string result and copies three fields in every case, plus two more only when
 * their flags are on.
 */
package ir.tapsell.plus;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.internal.ads.L;
import com.google.android.gms.internal.ads.d0;
import com.google.android.gms.internal.ads.e0;

import java.lang.reflect.InvocationTargetException;

public final class AdsInfoCollector extends BaseTask2 {
    private final View view;

    /**
     * Only taskContext, builder, index and view are used; the name, key and id parameters are
     * ignored in favour of fixed values.
     */
    public AdsInfoCollector(TaskContext taskContext, String ignoredName, String ignoredKey, L builder, int index, int ignoredId, View view) {
        super(taskContext, "0+zdyC6VPJhTjPaEoqOWHTMOFQN+wcQzU7Oc0uK1pdETw1P+GgKsW//19LiWUDiB", "beFEMZ/YBSUug4MSXb2BKymKiM6ZxOOlxExWa37jMlM=", builder, index, 57);
        this.view = view;
    }

    @Override
    protected final void collect() throws IllegalAccessException, InvocationTargetException {
        // With a null view nothing is collected and the builder is left unchanged.
        if (this.view != null) {
            Boolean includeFourth = (Boolean) zzba.zzc().a(AdFlags.includeFourthSignal);
            Boolean includeFifth = (Boolean) zzba.zzc().a(AdFlags.includeFifthSignal);
            DisplayMetrics metrics = this.taskContext.getContext().getResources().getDisplayMetrics();
            // The target argument is null, so the reflected method is called as a static method;
            // both flags are also passed to it.
            String signalData = (String) this.method.invoke((Object) null, this.view, metrics, includeFourth, includeFifth);
            ViewSignals signals = new ViewSignals(signalData);
            d0 signalsBuilder = e0.M();
            signalsBuilder.r(signals.first);
            signalsBuilder.t(signals.second);
            signalsBuilder.v(signals.third);
            // The fifth and fourth values are copied only when the matching flag passed to the
            // method above was true.
            if (includeFifth) {
                signalsBuilder.s(signals.fifth);
            }

            if (includeFourth) {
                signalsBuilder.q(signals.fourth);
            }

            this.builder.P((e0) signalsBuilder.m());
        }
    }
}

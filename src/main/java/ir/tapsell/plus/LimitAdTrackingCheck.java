/*
 * Task that invokes a static reflected method with the task's context and records the boolean it
 * returns as a code in the builder. The code is 3 before the call, then 2 when the result is true
 * or 1 when it is false.
 */
package ir.tapsell.plus;

import android.provider.Settings;

import com.google.android.gms.internal.ads.L;

import java.lang.reflect.InvocationTargetException;

public final class LimitAdTrackingCheck extends BaseTask2 {
    public LimitAdTrackingCheck(
    TaskContext taskContext,
    String settingsClassName,
    String methodName,
    L googleSignals,
    int sdkApi,
    int minClientVersion) {
        super(taskContext, "Q+fOnDUQnIPH75lusFutOgWOI4DeJ6z7X13oo1pZ5m19Kfyi56UOJglWSBqO3AzA", "Hu+f/NX/SE2ncwqgjWboivCw8sh0xmVI9uGBmdlJpc4=", googleSignals, sdkApi, 49);
    }

    @Override
    protected final void run() throws IllegalAccessException, InvocationTargetException {
        // Writing 3 first means the code stays 3 when the setting is missing and the exception is
        // absorbed below.
        this.builder.S(3);

        try {
            boolean enabled = (Boolean) method.invoke(null, taskContext.getContext());
            this.builder.S(true == enabled ? 2 : 1);
        } catch (InvocationTargetException e) {
            // Only a SettingNotFoundException from the invoked method is absorbed; any other
            // wrapped exception is rethrown to whoever calls run.
            if (!(e.getTargetException() instanceof Settings.SettingNotFoundException)) {
                throw e;
            }
        }

    }
}

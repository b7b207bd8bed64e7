/*
 * Passes fixed strings and the constant 51 to BaseTask2. It loads its values by invoking a
 * reflected method and storing the two parsed parts on the target.
 */
package ir.tapsell.plus;

import com.google.android.gms.internal.ads.L;

import java.lang.reflect.InvocationTargetException;

public final class ConfigLoadTask extends BaseTask2 {
    public ConfigLoadTask(TaskContext taskContext, String str, String str2, L l, int i, int i2) {
        super(taskContext, "4/SMeJXpDEQUjIN8ctjvaq+191KHQFpFbvfik3xx/Qb+eWbRMHKpllc1rI0p7EXQ", "Jz2tk/JKeGJKcc4wwXH5Pf6ZM64fYgV4wWxByPOgNQE=", l, i, 51);
    }

    @Override // ir.tapsell.plus.BaseTask2
    protected final void loadConfig() throws IllegalAccessException, InvocationTargetException {
        // Both setters run under the target's monitor, so other code that synchronizes on target
        // sees the two values updated together.
        synchronized (this.target) {
            // Calling invoke with a null receiver and no arguments runs a static method; its
            // String result is split by ParsedValues.
            ParsedValues parsed = new ParsedValues((String) this.method.invoke(null, null));
            this.target.setFirst(parsed.first);
            this.target.setSecond(parsed.second);
        }
    }
}

package ir.tapsell.plus;

import com.google.android.gms.internal.ads.L;

import java.lang.reflect.InvocationTargetException;

public final class ReflectiveCheckTask2 extends BaseTask2 {
	@Override
	protected final void verify() throws IllegalAccessException, InvocationTargetException {
		// State 3 is set before the reflective call, so it stays at 3 if invoke throws; those
		// exceptions propagate to the caller.
		this.stateHolder.Y(3);
		// A null receiver means the method must be static. Its result must be a Boolean and is
		// unboxed.
		boolean passed = ((Boolean) this.method.invoke(null, this.taskContext.getContext())).booleanValue();
		// The outcome is written under the stateHolder lock: 2 when the check passed, 1 when it
		// failed.
		synchronized (this.stateHolder) {
			if (passed) {
				this.stateHolder.Y(2);
			} else {
				this.stateHolder.Y(1);
			}
		}
	}

	public ReflectiveCheckTask2(TaskContext taskContext, String jsonToSign, String signature, L l, int i, int i2) {
		super(taskContext, "1OxyLDHu2cwu0U7XKtDO3q+DghLeQ8xcTgpGCDWDuEeCcfs+HPxSt8kldIfiq1K0",
				"Ee4p/yPQz67p3LoSNbpt1G8K9rDuoWxBYT8E4CbWyr8=", l, i, 48);
	}
}

/*
 * Invokes the static method held by the base task with the task context's argument. It passes 2 to
 * builder.X for a true result, 1 for false, and 3 when the invoked method throws.
 */
package ir.tapsell.plus;

import com.google.android.gms.internal.ads.L;

import java.lang.reflect.InvocationTargetException;

public final class ReflectiveCheckTask extends BaseTask2 {

	public ReflectiveCheckTask(TaskContext context, String name, String signature, L builder, int id, int code) {
		super(context, "gcg2RhRsG0R6zuf6iT0eSF6U6iabmBM/me4U4ELIi5QicHmCf/u4OJEW9LFUXGGL", "I5l5b06e/m6OPcJVryww5aceHDWuWNMRDm4mYVrBvJQ=", builder, id, 73);
	}

	@Override
	protected final void execute() throws IllegalAccessException {
		try {
			this.builder.X(true == ((Boolean) method.invoke(null, this.context.getArgument())).booleanValue() ? 2 : 1);
		} catch (InvocationTargetException e) {
			this.builder.X(3);
		}
	}
}

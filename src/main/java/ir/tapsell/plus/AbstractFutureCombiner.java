/*
 * Builds combined or chained future objects from ListenableFutures, passing itself in so they are
 * tied to this instance's transformer, scheduler and combiner state. combine takes any number of
 * futures; whenSingle takes exactly one. A completed future holding null is created once per class
 * load and shared through getNullFuture. Subclasses supply describe.
 */
package ir.tapsell.plus;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public abstract class AbstractFutureCombiner {
	private final CombinerState combiner;
	private final FutureExecutor transformer;
	private final ScheduledExecutorService scheduler;
	private static final ListenableFuture nullFuture;

	public AbstractFutureCombiner(final FutureExecutor transformer,
			final ScheduledExecutorService scheduler, final CombinerState combiner) {
		this.transformer = transformer;
		this.scheduler = scheduler;
		this.combiner = combiner;
	}

	/**
	 * Package-private static accessors expose the private fields to other classes in this package.
	 */
	static CombinerState getCombiner(final AbstractFutureCombiner instance) {
		return instance.combiner;
	}

	static ListenableFuture getNullFuture() {
		return AbstractFutureCombiner.nullFuture;
	}

	static FutureExecutor getTransformer(final AbstractFutureCombiner instance) {
		return instance.transformer;
	}

	static ScheduledExecutorService getScheduler(final AbstractFutureCombiner instance) {
		return instance.scheduler;
	}

	public final CombinedFutures combine(final Object o, final ListenableFuture... futures) {
		// Arrays.asList returns a fixed-size view backed by the varargs array, not a copy.
		final List<ListenableFuture> futures2 = Arrays.asList((ListenableFuture[])futures);
		return new CombinedFutures(this, o, futures2, null);
	}

	public final ChainedFuture whenSingle(final Object o, final ListenableFuture future1) {
		final List<ListenableFuture> futures = Collections.singletonList(future1);
		// The same future is passed twice and also appears as the list's only element.
		return new ChainedFuture(this, o, null, future1, futures, future1, null);
	}

	static {
		nullFuture = FutureUtils.immediateFuture((Object)null);
	}

	protected abstract String describe(final Object inputObject);
}

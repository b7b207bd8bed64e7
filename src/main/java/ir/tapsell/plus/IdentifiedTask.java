/*
 * Future combiner that hands its three collaborators to the base class and labels each item by
 * casting it to RenderPhase and taking its id.
 */
package ir.tapsell.plus;

import java.util.concurrent.ScheduledExecutorService;

public final class IdentifiedTask extends AbstractFutureCombiner {
	@Override
	protected final String describe(Object obj) {
		return ((RenderPhase) obj).getId();
	}

	IdentifiedTask(Mn1 listeningExecutorService, ScheduledExecutorService scheduledExecutorService, EventForwarder eventForwarder) {
		super(listeningExecutorService, scheduledExecutorService, eventForwarder);
	}
}

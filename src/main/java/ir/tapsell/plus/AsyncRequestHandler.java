/*
 * Obtains a request component, either the one supplied or one built from the factory with the
 * params' input. It stores that component as the current one and returns the future its producer
 * gives for its default input.
 */
package ir.tapsell.plus;

import com.google.common.util.concurrent.ListenableFuture;

public final class AsyncRequestHandler implements RequestLoader {

	private RequestComponent responseHolder;

	@Override
	public final ListenableFuture load(RequestParams params, ComponentFactory factory, Object extra) {
		// Passing null makes fetch build a new component from the factory on every load.
		return fetch(params, factory, (RequestComponent) null);
	}

	@Override
	public final synchronized RequestComponent getComponent() {
		return this.responseHolder;
	}

	public final synchronized ListenableFuture fetch(RequestParams source, ComponentFactory destination, RequestComponent response) {
		if (response != null) {
			this.responseHolder = response;
		} else {
			this.responseHolder = (RequestComponent) destination.create(source.input).build();
		}
		ResultProducer producer = this.responseHolder.getProducer();
		return producer.process(producer.defaultInput());
	}
}

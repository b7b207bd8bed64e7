/*
 * Adapts a Callable to AbstractTask: compute runs the callable, setResult passes the value to the
 * owning TaskHost's deliver, and describe returns the callable's own text.
 */
package ir.tapsell.plus;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

final class CallableTask extends AbstractTask {

    private final Callable callable;
    final TaskHost owner;

    final Object compute() throws Exception {
        return this.callable.call();
    }

    final void setResult(Object value) {
        this.owner.deliver(value);
    }

    final String describe() {
        return this.callable.toString();
    }

    /**
     * The owner goes both to the superclass and to this class's own field, which setResult uses.
     */
    CallableTask(TaskHost owner, Callable callable, Executor executor) {
        super(owner, executor);
        this.owner = owner;
        this.callable = callable;
    }
}

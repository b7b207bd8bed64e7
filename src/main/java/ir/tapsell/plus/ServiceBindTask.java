/*
 * Runs once a service binder arrives. It wraps the binder as the service interface on the owner's
 * client, signals the bind and sets the client's binding flag to false. It then runs and empties
 * the queue of work that waited for the service.
 */
package ir.tapsell.plus;

import android.os.IBinder;

import java.util.List;

final class ServiceBindTask extends ServiceTask {
    final ServiceConnectionHandler owner;
    final IBinder binder;

    ServiceBindTask(ServiceConnectionHandler connectionHandler, IBinder iBinder) {
        super();
        this.owner = connectionHandler;
        this.binder = iBinder;
    }

    /** @noinspection unchecked*/
    @Override
    public final void execute() {
        // The service is set before the queued tasks run, so those tasks see the bound interface.
        ServiceClient.setService(owner.client, ServiceStub.asInterface(binder));
        ServiceClient.onServiceBound(owner.client);
        ServiceClient.setBinding(owner.client, false);
        // Run the work queued while the service was not bound
        for (Runnable task : (List<Runnable>) ServiceClient.getPendingTasks(owner.client)) {
            task.run();
        }
        ServiceClient.getPendingTasks(owner.client).clear();
    }
}

/*
 * Holds seven modules and hands them to an injection target in two steps. Five values go to the
 * target's listener dispatcher through register: four modules plus a method reference to the
 * response handler's zzb. The remaining two modules are attached directly to the target.
 */
package ir.tapsell.plus;

public final class ModuleInjector {
    private final DataSourceModule dataSource;
    private final ResponseHandlerModule responseHandler;
    private final TimeSourceModule timeSource;
    private final PathResolverModule pathResolver;
    private final StorageModule storage;
    private final RenderContext network;
    private final ErrorHandler metrics;

    public ModuleInjector(DataSourceModule dataSource, ResponseHandlerModule responseHandler, TimeSourceModule timeSource, PathResolverModule pathResolver, StorageModule storage, RenderContext networkModule, ErrorHandler metricsModule) {
        this.dataSource = dataSource;
        this.responseHandler = responseHandler;
        this.timeSource = timeSource;
        this.pathResolver = pathResolver;
        this.storage = storage;
        this.network = networkModule;
        this.metrics = metricsModule;
    }

    public final void inject(InjectionTarget target) {
        ListenerDispatcher dispatcherComponent = InjectionTarget.getDispatcher(target);
        ResponseHandlerModule handler = this.responseHandler;
        // The method reference binds the handler captured on the line above. The dispatcher can
        // therefore call zzb on that instance later, instead of receiving an already computed
        // result now.
        dispatcherComponent.register(this.dataSource, this.timeSource, this.pathResolver, this.storage, handler::zzb);

        target.attachModules(this.network, this.metrics);
    }
}

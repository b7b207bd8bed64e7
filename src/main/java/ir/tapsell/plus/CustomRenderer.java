/*
 * Adapts a RenderEngine to NetworkAdapterContract. canRender accepts a request only when an engine
 * exists and the context carries custom-rendering content. render wraps that content and metadata
 * in a RenderTask with a CancelSignal, then runs the engine through a FutureChain built on the
 * timer and scheduler. The chain is bounded by the CUSTOM_RENDER_SYN and CUSTOM_RENDER_ACK phases
 * and completes through a CompletableCallback.
 */
package ir.tapsell.plus;

import com.google.common.util.concurrent.ListenableFuture;

public final class CustomRenderer implements NetworkAdapterContract {
   private final IdentifiedTask scheduler;
   private final Mn1 timer;
   private final RenderEngine renderer;
   private final CallbackRegistry callbackRegistry;

   public CustomRenderer(IdentifiedTask scheduler, Mn1 timer, RenderEngine renderer, CallbackRegistry callbackRegistry) {
      this.scheduler = scheduler;
      this.timer = timer;
      this.renderer = renderer;
      this.callbackRegistry = callbackRegistry;
   }

   @Override
   public final boolean canRender(RenderRequest renderRequest, RenderContext renderContext) {
      return renderer != null && renderContext.customRendering != null && renderContext.customRendering.content != null;
   }

   @Override
   public final ListenableFuture render(RenderRequest renderRequest, RenderContext renderContext) {
      CompletableCallback callback = new CompletableCallback();
      CancelSignal cs = new CancelSignal();
      // The listener gets this instance, the callback and the cancel signal itself, so it can
      // reach the registry and the same callback the chain completes.
      cs.setListener(new CancelListener(this, callback, renderRequest, renderContext, cs));
      // customRendering is dereferenced without a check here, so callers must have had canRender
      // return true first.
      RenderTask rt = new RenderTask(cs, renderContext.customRendering.metadata, renderContext.customRendering.content);
      return FutureChain.start((RenderAction) () -> {
         renderer.render(rt);
      }, timer, ir.tapsell.plus.RenderPhase.CUSTOM_RENDER_SYN, scheduler)
         .onPhase(ir.tapsell.plus.RenderPhase.CUSTOM_RENDER_ACK)
         .withCallback(callback)
         .build();
   }

   /**
    * A static accessor that gives other classes in the package the registry, which is otherwise
    * private.
    */
   static CallbackRegistry getCallbackRegistry(CustomRenderer instance) {
      return instance.callbackRegistry;
   }
}

/*
 * Static forwarding layer over the flow helper classes. Each method passes its arguments unchanged
 * to one helper and returns that helper's result. The helpers cover building, mapping, filtering,
 * collecting, emitting, reading the first value and closing.
 */
package ir.tapsell.plus;

public abstract class CoroutineFlowsKt {

    public static final ReadOnlyEventFlow toSharedFlow(MutableEventFlow eventFlow) {
        return SharedFlows.asReadOnly(eventFlow);
    }

    public static final DataFlow toStateFlow(FlowLambda eventFlow) {
        return FlowBuilders.buildStateFlow(eventFlow);
    }

    public static final DataFlow mapFlow(DataFlow source, FlowTransform transform) {
        return FlowOperators.map(source, transform);
    }


    /**
     * Methods taking a SuspendContinuation return Object, so callers receive whatever the helper
     * returns for that continuation rather than a typed value.
     */
    public static final Object collectFlow(DataFlow source, DataFlowCollector channel, SuspendContinuation consumer) {
        return FlowOperators.collect(source, channel, consumer);
    }

    public static final DataFlow filterFlow(DataFlow source, FlowLambda predicate) {
        return FlowFilters.filter(source, predicate);
    }


    public static final Object emitFlow(DataFlowCollector destination, DataFlow source, SuspendContinuation consumer) {
        return FlowEmitters.emit(destination, source, consumer);
    }

    public static final Object emitAll(DataFlowCollector channel, ReceivingChannel flow, SuspendContinuation continuation) {
        return ChannelFlows.emitAll(channel, flow, continuation);
    }

    public static final void closeChannel(DataFlowCollector source) {
        FlowCollectors.close(source);
    }


    public static final Object firstValue(DataFlow source, SuspendContinuation consumer) {
        return FlowTerminals.first(source, consumer);
    }


    public static final DataFlow toFlowCollector(FlowLambda producer) {
        return FlowBuilders.buildFlowCollector(producer);
    }
}

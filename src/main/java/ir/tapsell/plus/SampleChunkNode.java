package ir.tapsell.plus;

final class SampleChunkNode implements ChunkLink {
    public MemoryChunk data;
    public long startOffset;
    public long endOffset;
    public SampleChunkNode next;

    public SampleChunkNode(long startOffset, int capacity) {
        reset(startOffset, 65536);
    }

    @Override
    public final MemoryChunk getChunk() {
        MemoryChunk allocation = data;
        // Throws NullPointerException when no chunk is attached, for example after clear.
        allocation.getClass();
        return allocation;
    }

    @Override
    public final ChunkLink nextLink() {
        SampleChunkNode next = this.next;
        // A following node whose chunk was cleared counts as the end of the chain.
        return (next == null || next.data == null) ? null : next;
    }

    public final int getOffset(long absolutePosition) {
        long allocationOffset = absolutePosition - startOffset;
        int byteSize = data.offset;
        return (int) allocationOffset + byteSize;
    }

    /**
     * Detaches the chunk and the link, then returns the former next node so callers can walk the
     * chain while releasing it.
     */
    public final SampleChunkNode clear() {
        data = null;
        SampleChunkNode temp = next;
        next = null;
        return temp;
    }

    /**
     * Initializes the node. The node always spans 65536 bytes.
     *
     * @param startPosition The position in the sample stream that corresponds to the start of this
     * node's {@link MemoryChunk}.
     * @param allocationLength Not used.
     */
    public final void reset(long startPosition, int allocationLength) {
        // Resetting is only allowed while no chunk is attached.
        Guard.checkState(data == null);
        this.startOffset = startPosition;
        this.endOffset = startPosition + 65536L;
    }
}

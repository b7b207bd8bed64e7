/*
 * Buffers media sample bytes in a linked chain of 65,536-byte allocation nodes; each node gets a
 * MemoryChunk from the allocator on its first write. Writers append through appendFromInput or
 * readInto, which advance totalBytesWritten as an absolute stream offset. Readers copy a sample at
 * the absolute offset and size in SampleExtras into an InputBuffer, first parsing an encryption
 * header and a length-prefixed supplemental section when the buffer reports them. readSample moves
 * the read node forward and peekSample does not; discardTo hands chunks lying wholly before a
 * position back to the allocator.
 */
package ir.tapsell.plus;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

final class SampleQueue {
    /**
     * The oldest retained node; discardTo moves it forward, and reset makes it the empty start at
     * offset 0 again.
     */
    private AllocationNode firstNode;
    private final ChunkAllocator allocator;
    private long totalBytesWritten;
    /**
     * The node that holds offset totalBytesWritten; its data is allocated lazily by
     * ensureWriteSpace.
     */
    private AllocationNode writeNode;
    /**
     * Reused across reads for the signal byte, the subsample count, the subsample table and the
     * supplemental length prefix.
     */
    private final ParsableBytes scratch = new ParsableBytes(32);
    /**
     * The node where read lookups start; findNode walks forward from it to the requested offset.
     */
    private AllocationNode readNode = null;

    public SampleQueue(ChunkAllocator chunkAllocator) {
        this.allocator = chunkAllocator;
        AllocationNode allocationNode = new AllocationNode(0L, 65536);
        this.firstNode = allocationNode;
        this.readNode = allocationNode;
        this.writeNode = allocationNode;
    }

    /**
     * Allocates the write node's chunk on first use and links an empty successor starting at its
     * end, then caps the request at the bytes left in this node: with endOffset 65,536, 65,000
     * bytes written and 2,000 requested, it returns 536.
     */
    private int ensureWriteSpace(int length) {
        AllocationNode allocationNode = this.writeNode;
        if (allocationNode.data == null) {
            MemoryChunk chunk = this.allocator.allocate();
            AllocationNode nextNode = new AllocationNode(this.writeNode.endOffset, 65536);
            allocationNode.data = chunk;
            allocationNode.next = nextNode;
        }
        return Math.min(length, (int) (this.writeNode.endOffset - this.totalBytesWritten));
    }

    /**
     * Walks forward to the node whose range holds position, so the node passed in must start at or
     * before position.
     */
    private static AllocationNode findNode(AllocationNode allocationNode, long position) {
        while (position >= allocationNode.endOffset) {
            allocationNode = allocationNode.next;
        }
        return allocationNode;
    }

    /**
     * Copies across node boundaries, stepping to the next node whenever position reaches a node's
     * end, and returns the node holding the next byte, which callers pass as the start of their
     * next copy.
     */
    private static AllocationNode copyToBuffer(AllocationNode allocationNode, long position, ByteBuffer target, int remaining) {
        AllocationNode node = findNode(allocationNode, position);
        while (remaining > 0) {
            int toCopy = Math.min(remaining, (int) (node.endOffset - position));
            target.put(node.data.bytes, node.getOffset(position), toCopy);
            remaining -= toCopy;
            position += toCopy;
            if (position == node.endOffset) {
                node = node.next;
            }
        }
        return node;
    }

    /**
     * Same walk as copyToBuffer; length - remaining is the write index in target.
     */
    private static AllocationNode copyToArray(AllocationNode allocationNode, long position, byte[] target, int length) {
        AllocationNode node = findNode(allocationNode, position);
        int remaining = length;
        while (remaining > 0) {
            int toCopy = Math.min(remaining, (int) (node.endOffset - position));
            System.arraycopy(node.data.bytes, node.getOffset(position), target, length - remaining, toCopy);
            remaining -= toCopy;
            position += toCopy;
            if (position == node.endOffset) {
                node = node.next;
            }
        }
        return node;
    }

    /**
     * Fills buffer from the sample at extras.offset with extras.size bytes and returns the node
     * after it. An encrypted header is read in this order: a signal byte, ivSize IV bytes, then,
     * if flagged, a 2-byte subsample count and that many 6-byte entries.
     */
    private static AllocationNode readSampleData(AllocationNode allocationNode, InputBuffer buffer, SampleExtras extras, ParsableBytes scratch) {
        AllocationNode node;
        if (buffer.isEncrypted()) {
            long offset = extras.offset;
            scratch.reset(1);
            AllocationNode afterSignal = copyToArray(allocationNode, offset, scratch.getData(), 1);
            long position = offset + 1;
            // High bit: subsample encryption flag, low 7 bits: IV size.
            byte signalByte = scratch.getData()[0];
            boolean subsampleEncryption = (signalByte & 128) != 0;
            int ivSize = signalByte & Byte.MAX_VALUE;
            SampleCryptoInfo cryptoInfo = buffer.cryptoInfo;
            byte[] iv = cryptoInfo.iv;
            // Zero-fills a reused IV array, so an IV shorter than 16 bytes leaves no bytes from
            // the previous sample.
            if (iv == null) {
                cryptoInfo.iv = new byte[16];
            } else {
                Arrays.fill(iv, (byte) 0);
            }
            node = copyToArray(afterSignal, position, cryptoInfo.iv, ivSize);
            position += ivSize;
            int subsampleCount;
            if (subsampleEncryption) {
                scratch.reset(2);
                node = copyToArray(node, position, scratch.getData(), 2);
                position += 2;
                subsampleCount = scratch.readUnsignedShort();
            } else {
                subsampleCount = 1;
            }
            int[] clearCounts = cryptoInfo.clearByteCounts;
            // Reuses existing count arrays when they are large enough, otherwise allocates new
            // ones; either way cryptoInfo.set below receives them.
            if (clearCounts == null || clearCounts.length < subsampleCount) {
                clearCounts = new int[subsampleCount];
            }
            int[] encryptedCounts = cryptoInfo.encryptedByteCounts;
            if (encryptedCounts == null || encryptedCounts.length < subsampleCount) {
                encryptedCounts = new int[subsampleCount];
            }
            if (subsampleEncryption) {
                // Each entry is a 2-byte clear count and a 4-byte encrypted count, so 3 subsamples
                // take 18 bytes.
                int subsampleDataLength = subsampleCount * 6;
                scratch.reset(subsampleDataLength);
                node = copyToArray(node, position, scratch.getData(), subsampleDataLength);
                position += subsampleDataLength;
                scratch.setPosition(0);
                for (int i = 0; i < subsampleCount; i++) {
                    clearCounts[i] = scratch.readUnsignedShort();
                    encryptedCounts[i] = scratch.readUnsignedIntToInt();
                }
            } else {
                clearCounts[0] = 0;
                // Without subsamples, the whole rest of the sample counts as encrypted: size 1,000
                // with a 1-byte signal and an 8-byte IV gives 991.
                encryptedCounts[0] = extras.size - ((int) (position - extras.offset));
            }
            CryptoParams cryptoData = extras.cryptoData;
            int sdkInt = Util2.sdkInt;
            cryptoInfo.set(subsampleCount, clearCounts, encryptedCounts, cryptoData.key, cryptoInfo.iv, cryptoData.mode, cryptoData.encryptedBlocks, cryptoData.clearBlocks);
            long sampleOffset = extras.offset;
            // The header length (9 in the example above) is added to the offset and taken from the
            // size, so the payload copy below starts after the header.
            int bytesRead = (int) (position - sampleOffset);
            extras.offset = sampleOffset + bytesRead;
            extras.size -= bytesRead;
        } else {
            node = allocationNode;
        }
        AllocationNode result;
        // Layout: a 4-byte sample length N, N sample bytes, then the rest as supplemental data;
        // size 120 with N 100 leaves 16 supplemental bytes (120 - 4 - 100).
        if (buffer.hasSupplementalData()) {
            scratch.reset(4);
            AllocationNode afterSize = copyToArray(node, extras.offset, scratch.getData(), 4);
            int sampleSize = scratch.readUnsignedIntToInt();
            extras.offset += 4;
            extras.size -= 4;
            buffer.ensureSpaceForWrite(sampleSize);
            AllocationNode afterSample = copyToBuffer(afterSize, extras.offset, buffer.data, sampleSize);
            extras.offset += sampleSize;
            int supplementalSize = extras.size - sampleSize;
            extras.size = supplementalSize;
            Buffer supplemental = buffer.supplementalData;
            // Reuses supplementalData when its capacity suffices, clearing position and limit
            // first; otherwise allocates exactly supplementalSize.
            if (supplemental == null || supplemental.capacity() < supplementalSize) {
                buffer.supplementalData = ByteBuffer.allocate(supplementalSize);
            } else {
                ((Buffer) buffer.supplementalData).clear();
            }
            result = copyToBuffer(afterSample, extras.offset, buffer.supplementalData, extras.size);
        } else {
            buffer.ensureSpaceForWrite(extras.size);
            result = copyToBuffer(node, extras.offset, buffer.data, extras.size);
        }
        return result;
    }

    /**
     * Steps to the next node exactly when a write reaches the node's end; ensureWriteSpace keeps
     * any write from crossing that end.
     */
    private final void advanceWritePosition(int length) {
        long position = this.totalBytesWritten + length;
        this.totalBytesWritten = position;
        AllocationNode allocationNode = this.writeNode;
        if (position == allocationNode.endOffset) {
            this.writeNode = allocationNode.next;
        }
    }

    /**
     * Reads at most up to the end of the current node, so it may return fewer than length bytes;
     * on end of input it returns -1 only if allowEndOfInput, otherwise it throws EOFException.
     */
    public final int appendFromInput(InputReader input, int length, boolean allowEndOfInput) throws IOException {
        int writable = ensureWriteSpace(length);
        AllocationNode allocationNode = this.writeNode;
        int bytesRead = input.read(allocationNode.data.bytes, allocationNode.getOffset(this.totalBytesWritten), writable);
        if (bytesRead == -1) {
            if (allowEndOfInput) {
                return -1;
            }
            throw new EOFException();
        }
        advanceWritePosition(bytesRead);
        return bytesRead;
    }

    public final long getTotalBytesWritten() {
        return this.totalBytesWritten;
    }

    /**
     * -1 means there is nothing to discard. Every leading node ending at or before the position is
     * released: 70,000 frees the node [0, 65,536) and keeps the next.
     */
    public final void discardTo(long absolutePosition) {
        if (absolutePosition == -1) {
            return;
        }
        while (true) {
            AllocationNode allocationNode = this.firstNode;
            if (absolutePosition < allocationNode.endOffset) {
                break;
            }
            this.allocator.release(allocationNode.data);
            this.firstNode = this.firstNode.clear();
        }
        AllocationNode currentReadNode = this.readNode;
        AllocationNode currentFirstNode = this.firstNode;
        // Moves readNode off a released node so later reads start from retained data.
        if (currentReadNode.startOffset < currentFirstNode.startOffset) {
            this.readNode = currentFirstNode;
        }
    }

    /**
     * Reads the sample without moving readNode.
     */
    public final void peekSample(InputBuffer buffer, SampleExtras extras) {
        ParsableBytes scratchBytes = this.scratch;
        readSampleData(this.readNode, buffer, extras, scratchBytes);
    }

    public final void readSample(InputBuffer buffer, SampleExtras extras) {
        ParsableBytes scratchBytes = this.scratch;
        this.readNode = readSampleData(this.readNode, buffer, extras, scratchBytes);
    }

    /**
     * Hands the chain from firstNode to allocator.releaseAll if it was ever allocated, then reuses
     * firstNode as the empty start at offset 0 for both reading and writing, and trims the
     * allocator.
     */
    public final void reset() {
        AllocationNode allocationNode = this.firstNode;
        if (allocationNode.data != null) {
            this.allocator.releaseAll(allocationNode);
            allocationNode.clear();
        }
        this.firstNode.reset(0L, 65536);
        AllocationNode startNode = this.firstNode;
        this.readNode = startNode;
        this.writeNode = startNode;
        this.totalBytesWritten = 0L;
        this.allocator.trim();
    }

    /**
     * findNode only walks forward, so a read at an offset behind readNode needs this first.
     */
    public final void rewind() {
        this.readNode = this.firstNode;
    }

    /**
     * Loops because each pass writes at most up to the current node's end: 70,000 bytes from
     * offset 0 go in as 65,536 and then 4,464.
     */
    public final void readInto(ParsableBytes source, int length) {
        while (length > 0) {
            int writable = ensureWriteSpace(length);
            AllocationNode allocationNode = this.writeNode;
            source.readBytes(allocationNode.data.bytes, allocationNode.getOffset(this.totalBytesWritten), writable);
            length -= writable;
            advanceWritePosition(writable);
        }
    }
}

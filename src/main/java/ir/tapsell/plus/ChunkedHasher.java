/*
 * Turns a byte array into an encoded string made of fixed 256-byte blocks. encodeChunked cuts the
 * input into 255-byte pieces and passes each through buildBlock, which adds a length byte, random
 * padding where needed, twelve BlockTransform steps and an optional KeyedCipher pass with the key.
 * It then hands the blocks and a hash of the whole input to the r0 builder and encodes the built
 * bytes with ByteEncoder. computeHash uses one static MessageDigest behind digestLock and blocks
 * until readyLatch opens after startWorker has launched the initializer thread.
 */
package ir.tapsell.plus;

import com.google.android.gms.internal.ads.L;
import com.google.android.gms.internal.ads.b5;
import com.google.android.gms.internal.ads.f0;
import com.google.android.gms.internal.ads.r0;
import com.google.android.gms.internal.ads.s0;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class ChunkedHasher {

    /**
     * With the one-byte length prefix, an unpadded block is exactly HASH_SIZE bytes: 1 + 255 =
     * 256.
     */
    static final int CHUNK_SIZE = 255;
    static final int PADDED_CHUNK_SIZE = CHUNK_SIZE - 16; // 239
    static final int HASH_SIZE = 256;

    /**
     * One instance shared by all callers; computeHash uses it only under digestLock, after
     * readyLatch has opened.
     */
    private static MessageDigest digest;

    private static final Object workerLock = new Object();
    private static final Object digestLock = new Object();
    static final CountDownLatch readyLatch = new CountDownLatch(1);

    /**
     * Guarded by workerLock, so at most one DigestInitializer thread is ever started.
     */
    static boolean workerStarted;

    static String encodeChunked(byte[] input, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] buffer;

        Vector<byte[]> chunks = splitChunks(input, CHUNK_SIZE);
        // Empty input makes splitChunks return null, so the result is a single padded block built
        // from randomPayload's bytes, with no whole-input hash added.
        if(chunks == null || chunks.isEmpty()) {
            buffer = buildBlock(randomPayload(4096).j(), key, true);
        } else {
            r0 sProto = s0.M();

            int size = chunks.size();
            for (int index = 0; index < size; index++) {
                byte[] block = buildBlock(chunks.get(index), key, false);
                sProto.q(b5.J(block, 0, HASH_SIZE));
            }

            byte[] hash = computeHash(input);
            sProto.r(b5.J(hash, 0, hash.length));

            buffer = ((s0) sProto.m()).j();
        }

        return ByteEncoder.encode(buffer, true);
    }

    static Vector<byte[]> splitChunks(byte[] data, int width) {
        int datalen = data.length;
        if(datalen <= 0)
            return null;

        // Ceiling division: a 600-byte input gives (600 + 254) / 255 = 3 pieces of 255, 255 and 90
        // bytes, while exactly 510 bytes gives 764 / 255 = 2.
        final int totalLen  = datalen + CHUNK_SIZE - 1;
        final int chunkCount = totalLen / CHUNK_SIZE;

        Vector<byte[]> chunks = new Vector<>();
        for(int index = 0; index < chunkCount; index++) {
            final int start = index * CHUNK_SIZE;
            try {
                final int end = (data.length - start) > CHUNK_SIZE ? (start + CHUNK_SIZE) : data.length;
                byte[] chunk = Arrays.copyOfRange(data, start, end);
                chunks.add(chunk);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }

        return chunks;
    }

    static void setDigest(MessageDigest digest) {
        ChunkedHasher.digest = digest;
    }

    static void startWorker() {
        synchronized (workerLock) {
            if(!workerStarted) {
                workerStarted = true;
                new Thread(new DigestInitializer(null)).start();
            }
        }
    }

    public static byte[] computeHash(byte[] input) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = null;
        synchronized (digestLock) {
            startWorker();

            try {
                // Waits at most 2 seconds; a timeout, an interrupt or a still-null digest all end
                // in NoSuchAlgorithmException.
                boolean res = readyLatch.await(2, TimeUnit.SECONDS);
                if(res && digest != null) {
                    messageDigest = digest;
                }
            } catch (InterruptedException e) {
            }

            if(messageDigest == null) {
                throw new NoSuchAlgorithmException("Cannot compute hash");
            }

            messageDigest.reset();
            messageDigest.update(input);

            return digest.digest();
        }
    }

    static f0 randomPayload(int len) {
        L mProto;

        mProto = f0.m0();
        mProto.t(4096L);
        return (f0) mProto.m();
    }

    private static byte[] buildBlock(byte[] value, String key, boolean pad) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final int bufferSize = pad ? PADDED_CHUNK_SIZE : CHUNK_SIZE;
        final int headSize = bufferSize + 1;

        if (value.length > bufferSize) {
            value = randomPayload(4096).j();
        }

        // Stored as a signed byte, so a full 255-byte piece is written as -1 and a reader must
        // treat the value as unsigned.
        final byte dataLen = (byte)value.length;

        byte[] buffer;

        // Random padding fills the data up to bufferSize, so every block has headSize bytes
        // whatever its length; a 90-byte piece gets 165 padding bytes.
        if (value.length < bufferSize) {
            // pad buffer
            byte[] padding = new byte[bufferSize - value.length];
            SecureRandom random = new SecureRandom();
            random.nextBytes(padding);

            buffer = ByteBuffer.allocate(headSize)
                    .put(dataLen)
                    .put(value)
                    .put(padding)
                    .array();
        } else {
            // no padding needed
            buffer = ByteBuffer.allocate(headSize)
                    .put(dataLen)
                    .put(value)
                    .array();
        }

        if(pad) {
            // prefix the block with its hash
            byte[] hash = computeHash(buffer);
            // This fills exactly HASH_SIZE only when the digest is 16 bytes (16 + 240 = 256); a
            // longer digest overflows the buffer.
            buffer = ByteBuffer.allocate(HASH_SIZE)
                    .put(hash)
                    .put(buffer)
                    .array();
        }

        final byte[] hash = new byte[HASH_SIZE];

        BlockTransforms table = new BlockTransforms();
        BlockTransform generators[] = table.transforms;
        for (int index = 0; index < 12; index++) {
            generators[index].apply(buffer, hash);
        }

        // A null or empty key leaves the output unciphered. Longer keys are cut to 32 characters,
        // which can still encode to more than 32 UTF-8 bytes.
        if(key != null && key.length() > 0) {
            if(key.length() > 32) {
                key = key.substring(0, 32);
            }

            byte[] keyBytes = key.getBytes("UTF-8");
            KeyedCipher cipher = new KeyedCipher(keyBytes);
            cipher.apply(hash);
        }

        return hash;
    }
}

/*
 * Immutable holder for one parsed entry, built only inside this package. Apart from the byte
 * array, every field is stored and returned as given. The bytes are copied on the way in and again
 * on the way out, so neither the caller's array nor any returned copy can change the stored bytes.
 */
package ir.tapsell.plus;

import java.util.Arrays;

public final class ParsedEntry {
    private final Object firstValue;
    private final Object secondValue;
    private final byte[] bytes;
    private final int flags;
    private final KeyDataType keyData;
    private final int priority;
    private final String label;
    private final StatusType status;

    ParsedEntry(Object obj, Object obj2, byte[] bArr, int i, KeyDataType keyDataType, int i2, String str, StatusType statusType) {
        this.firstValue = obj;
        this.secondValue = obj2;
        // A null array throws NullPointerException here, because its length is read.
        this.bytes = Arrays.copyOf(bArr, bArr.length);
        this.flags = i;
        this.keyData = keyDataType;
        this.priority = i2;
        this.label = str;
        this.status = statusType;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final StatusType getStatus() {
        return this.status;
    }

    public final KeyDataType getKeyData() {
        return this.keyData;
    }

    public final Object getFirstValue() {
        return this.firstValue;
    }

    public final Object getSecondValue() {
        return this.secondValue;
    }

    public final String getLabel() {
        return this.label;
    }

    public final byte[] getBytes() {
        byte[] bArr = this.bytes;
        if (bArr == null) {
            return null;
        }
        // Returns a fresh copy on each call, so callers may change the result without affecting
        // this entry.
        return Arrays.copyOf(bArr, bArr.length);
    }

    public final int getFlags() {
        return this.flags;
    }
}

/*
 * Holds an immutable description of one key, made of its status, numeric id, type string and
 * prefix, with value-based equality, hashing and a readable string form.
 */
package ir.tapsell.plus;

import java.util.Arrays;

public final class KeyStatusInfo {
    private final int keyId;
    private final String keyPrefix;
    private final String keyType;
    private final KeyStatusType status;

    KeyStatusInfo(KeyStatusType keyStatusType, int i, String str, String str2, KeyInfoTag keyInfoTag) {
        this.status = keyStatusType;
        this.keyId = i;
        this.keyType = str;
        this.keyPrefix = str2;
    }

    public final int getKeyId() {
        return this.keyId;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof KeyStatusInfo)) {
            return false;
        }
        KeyStatusInfo keyStatusInfo = (KeyStatusInfo) o;
        // Status is compared by reference and id numerically, while type and prefix use equals, so
        // a null keyType or keyPrefix on this instance throws NullPointerException.
        return this.status == keyStatusInfo.status && this.keyId == keyStatusInfo.keyId && this.keyType.equals(keyStatusInfo.keyType) && this.keyPrefix.equals(keyStatusInfo.keyPrefix);
    }

    @Override
    public final int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects get equal hashes;
        // Arrays.hashCode accepts null entries.
        return Arrays.hashCode(new Object[]{this.status, Integer.valueOf(this.keyId), this.keyType, this.keyPrefix});
    }

    @Override
    public final String toString() {
        KeyStatusType keyStatusType = this.status;
        int i = this.keyId;
        String str = this.keyType;
        // Produces text such as (status=…, keyId=5, keyType='t', keyPrefix='p'), where the status
        // appears as its own toString.
        return String.format("(status=%s, keyId=%s, keyType='%s', keyPrefix='%s')", keyStatusType, Integer.valueOf(i), str, this.keyPrefix);
    }
}

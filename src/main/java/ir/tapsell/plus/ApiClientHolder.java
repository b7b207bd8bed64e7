/*
 * Contract for reading, replacing and clearing a single stored client object.
 */
package ir.tapsell.plus;

public interface ApiClientHolder {
    com.google.android.gms.common.api.internal.d getClient();

    void clearClient();

    void setClient(com.google.android.gms.common.api.internal.d client);
}

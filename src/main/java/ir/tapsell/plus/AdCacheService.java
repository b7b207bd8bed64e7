/*
 * Declares a cache service interface that extends IInterface. It offers start, stop and clear,
 * checks for running and connected state, lookups by string key and per-item checks and
 * notifications on WrappedObject values.
 */
package ir.tapsell.plus;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.zzdq;

import java.util.List;

public interface AdCacheService extends IInterface {
    void clear();

    String getStringFor(String key);

    WrappedObject getItem();

    CacheInfo getInfo();

    zzdq getVersion();

    String getName();

    CacheAdapter getAdapter(String key);

    void setName(String name);

    boolean isAllowed(WrappedObject item);

    void notifyItem(WrappedObject item);

    boolean isRunning();

    boolean isConnected();

    void stop();

    void start();

    boolean isReady(WrappedObject item);

    List getList();
}

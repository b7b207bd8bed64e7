/*
 * Keeps a context and two data stores. Each create call passes them, with the caller's prefix, to
 * ScopedStore.create.
 */
package ir.tapsell.plus;

import android.content.Context;

class ScopedStoreFactory {
    private final Context context;
    private final DataStore primaryStore;
    private final DataStore secondaryStore;

    ScopedStoreFactory(final Context context, final DataStore primaryStore, final DataStore secondaryStore) {
        this.context = context;
        this.primaryStore = primaryStore;
        this.secondaryStore = secondaryStore;
    }

    ScopedStore create(final String prefix) {
        return ScopedStore.create(this.context, this.primaryStore, this.secondaryStore, prefix);
    }

}

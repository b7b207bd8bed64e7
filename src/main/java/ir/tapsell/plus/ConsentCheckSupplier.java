/*
 * Yields TRUE at once when ContextInitializer is already initialized; otherwise it initializes it
 * with the stored context and returns whether that worked.
 */
package ir.tapsell.plus;

import android.content.Context;

public final class ConsentCheckSupplier implements ValueSupplier {
    public final Context context;


    public ConsentCheckSupplier(Context context) {
        this.context = context;
    }


    @Override
    public final Object get() {
        if (ContextInitializer.isInitialized()) {
            return Boolean.TRUE;
        }
        ContextInitializer.initialize(this.context);
        return Boolean.valueOf(ContextInitializer.isInitialized());
    }



}

/*
 * Returns a new PlainObject on each get call; getInstance is obtained from SupplierFactory.
 */
package ir.tapsell.plus;

public final class ObjectSupplier implements Supplier2 {
    public static ObjectSupplier getInstance() {
        return SupplierFactory.getInstance();
    }

    @Override
    public final Object get() {
        return new PlainObject();
    }
}

/*
 * Supplier that creates a new Product on each get; create returns the shared instance from its
 * holder.
 */
package ir.tapsell.plus;

public final class ProductFactory implements Supplier2 {
   public static ProductFactory create() {
      return ProductFactoryHolder.getInstance();
   }

   @Override
   public final Object get() {
      return new Product();
   }
}

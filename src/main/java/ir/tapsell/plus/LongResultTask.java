/*
 * Calls a static method reflectively and stores the long it returns in the shared builder. The
 * constructor passes fixed class and method strings to the base class with id 61, and captures the
 * context's flag for the call.
 */
package ir.tapsell.plus;

import com.google.android.gms.internal.ads.L;

import java.lang.reflect.InvocationTargetException;

public final class LongResultTask extends AbstractMethodCaller {
   private final boolean flag;

   public LongResultTask(TaskContext taskContext, String className, String methodName, L payload, int index, int methodId) {
      super(taskContext, "geU/I/uTOXqxXXxxH3B6ynfHIlx2RWpE/VU5AsRbtoXFRkvhLNXNLZCaFDUfdv6y", "1ZhioNexfONxLbr8oNixHPTbX/qv3RsJiyYoeeb0m+g=", payload, index, 61);
      this.flag = taskContext.isFlagSet();
   }

   @Override
   protected final void invokeMethod() throws IllegalAccessException, InvocationTargetException {
      // The static method receives the source's argument and the flag. Its boxed Long result is
      // unboxed, so a null return throws NullPointerException.
      long result = (Long)method.invoke(
            null,
            source.getArgument(),
            this.flag
      );
      // Writing under the builder's lock keeps this update from interleaving with other tasks that
      // share the builder.
      synchronized (builder) {
         builder.setLongValue(result);
      }
   }
}

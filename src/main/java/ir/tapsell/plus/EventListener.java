/*
 * Declares a listener that receives SessionEvent objects, plus a separate finish callback.
 */
package ir.tapsell.plus;

interface EventListener {
   void handleEvent(SessionEvent event);

   void onFinished();
}

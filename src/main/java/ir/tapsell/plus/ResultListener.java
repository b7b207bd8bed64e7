package ir.tapsell.plus;

/**
 * Receives task results; clear() stops later notifications.
 */
interface ResultListener {

  void clear();

  void onEvent(TaskHandle result);
}

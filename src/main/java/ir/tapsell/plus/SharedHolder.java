package ir.tapsell.plus;

/**
 * Holds a single shared {@link SharedState} instance.
 */
abstract class SharedHolder {

    /**
     * Created once when the class loads. Every caller shares it.
     */
    private static final SharedState instance = new SharedState();

    /**
     * Gives access to the shared instance.
     */
    static SharedState getInstance() { return instance; }

}

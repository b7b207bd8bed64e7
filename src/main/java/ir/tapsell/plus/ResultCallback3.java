package ir.tapsell.plus;

/**
 * A callback that accepts a result
 */
public interface ResultCallback3 {
    /**
     * Accept result
     * @param value value of result
     */
    void accept(Object value);
}

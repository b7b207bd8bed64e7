package ir.tapsell.plus;

/**
 * Represents a completable computation action that can be executed.
 */
public interface Completable {

    /**
     * Executes the computation action.
     */
    void execute();
}

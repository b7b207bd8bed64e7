package ir.tapsell.plus;

public interface Provider2 extends FunctionMarker {

    /**
     * Takes no arguments and returns an Object.
     */
    Object invoke();
}

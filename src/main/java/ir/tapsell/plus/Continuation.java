package ir.tapsell.plus;

public interface Continuation<T> {
    CoroutineContext getContext();

    /**
     * Takes a plain Object, so nothing ties the result to T at compile time.
     */
    void resumeWith(Object result);
}

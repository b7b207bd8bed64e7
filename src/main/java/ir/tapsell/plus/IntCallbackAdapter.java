/*
 * Carries one int and passes it to an IntValueListener; accept throws ClassCastException for any
 * other listener type.
 */
package ir.tapsell.plus;

public final class IntCallbackAdapter implements ListenerCall {

    public final int value;

    public IntCallbackAdapter(int value) {
        this.value = value;
    }

    @Override
    public final void accept(Object accepter) {
        int result = this.value;
        ((IntValueListener) accepter).onValue(result);
    }
}

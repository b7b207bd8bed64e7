/*
 * Final class implementing Callback that adds no members of its own.
 */
package ir.tapsell.plus;

public final class CallbackImpl implements Callback {
}

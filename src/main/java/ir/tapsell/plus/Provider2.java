/*
 * Kotlin Function type that adds one no-argument invoke returning an Object.
 */
package ir.tapsell.plus;

import kotlin.Function;

public interface Provider2 extends Function {

    Object invoke();
}

/*
 * Extends Vc.b with one method that yields a value from a Vc and one that receives it.
 */
package ir.tapsell.plus;

public interface RequestCallback extends Vc.b {

    Object resolve(Vc c);

    void onResult(Vc c, Object value);

}

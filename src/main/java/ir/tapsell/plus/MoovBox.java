/*
 * Declares a TypedBox fixed to the type "moov".
 */
package ir.tapsell.plus;

public final class MoovBox extends TypedBox {
    public MoovBox() {
        super("moov");
    }
}

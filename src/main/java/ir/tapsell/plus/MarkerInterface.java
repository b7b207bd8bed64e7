/*
 * Marker interface with no methods, used only as a type.
 */
package ir.tapsell.plus;

public interface MarkerInterface {

}

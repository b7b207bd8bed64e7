/*
 * Declares one get method that hands back a ProvidedComponent.
 */
package ir.tapsell.plus;

public interface Provider {
    ProvidedComponent get();
}

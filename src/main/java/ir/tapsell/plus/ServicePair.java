/*
 * Holds an AdService and an AdConfig in two final public fields, built only within this package.
 */
package ir.tapsell.plus;

public final class ServicePair {
    public final AdService service;
    public final AdConfig config;

    ServicePair(final AdService service, final AdConfig config) {
        this.service = service;
        this.config = config;
    }
}

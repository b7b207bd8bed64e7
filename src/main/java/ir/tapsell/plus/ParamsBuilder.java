/*
 * Declares a chainable builder that takes a key and a value and yields a Request2.
 */
package ir.tapsell.plus;

public abstract class ParamsBuilder {

    public abstract ParamsBuilder withKey(String key);

    public abstract ParamsBuilder withValue(String s);

    public abstract Request2 build();
}

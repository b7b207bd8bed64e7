/*
 * Builds a BasicRequest from two strings. The value set by withValue is passed first, the one set
 * by withKey second, and null third. A string never set stays null.
 */
package ir.tapsell.plus;

final class TextBuilder extends ParamsBuilder {
    private String headline;
    private String body;

    @Override
    public final ParamsBuilder withKey(String str) {
        this.body = str;
        return this;
    }

    @Override
    public final ParamsBuilder withValue(String str) {
        this.headline = str;
        return this;
    }

    @Override
    public final Request2 build() {
        return new BasicRequest(headline, body, null);
    }

}

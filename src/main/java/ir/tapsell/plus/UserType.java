package ir.tapsell.plus;

/**
 * User categories whose toString returns a lowercase string, so MOBILE prints "mobile".
 */
public enum UserType {

    CTV("ctv"),

    MOBILE("mobile"),

    OTHER("other");

    private final String value;

    UserType(final String value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return value;
    }
}

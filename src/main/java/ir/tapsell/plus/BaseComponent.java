package ir.tapsell.plus;

/**
 * Subclasses must call the marker constructor, because the no-argument one is private.
 */
public abstract class BaseComponent extends ParentComponent implements ComponentContract {

    // The marker argument is unused; this constructor only delegates to the private one.
    public BaseComponent(ConstructorMarker marker) {
        this();
    }

    private BaseComponent() {}
}

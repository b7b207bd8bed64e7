/*
 * Renderer kinds whose toString returns a lowercase string such as "native" instead of the
 * constant name.
 */
package ir.tapsell.plus;

public enum RendererType {
    NATIVE("native"),
    JAVASCRIPT("javascript"),
    NONE("none");
    
    private final String value;

    RendererType(String value) {
        this.value = value;
    }

    @Override // java.lang.Enum
    public final String toString() {
        return this.value;
    }
}

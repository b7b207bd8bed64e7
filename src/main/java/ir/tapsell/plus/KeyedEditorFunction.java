/*
 * Stores the incoming value under a fixed key in the wrapped editor and returns that same editor,
 * so calls can be chained.
 */
package ir.tapsell.plus;

final class KeyedEditorFunction implements RequestTransformer {
    private final ValueEditor target;
    private final String key;

    public KeyedEditorFunction(ValueEditor editor, String key) {
        this.target = editor;
        this.key = key;
    }

    @Override
    public final ValueEditor transform(EditorValue value) {
        this.target.put(this.key, value);
        return this.target;
    }
}

/*
 * Wraps a default value of type boolean, long, double or string under a key and resolves it
 * against the current config reader. Each factory tags the value with a type code. getValue uses
 * that code to pick the matching reader getter and passes the stored value as the default. Without
 * a reader, it notifies the provider and returns the default.
 */
package ir.tapsell.plus;

public class PropertyValue {

  private final String key;
  private final Object value;
  private final int type;

  protected PropertyValue(String key, Object value, int type) {
    this.key = key;
    this.value = value;
    this.type = type;
  }

  /**
   * Type codes are 1 for boolean, 2 for long, 3 for double and 4 for string; the primitive
   * argument is boxed so getValue can cast it back.
   */
  public static PropertyValue ofDouble(String key, double value) {
    return new PropertyValue(key, value, 3);
  }

  public static PropertyValue ofLong(String key, long value) {
    return new PropertyValue(key, value, 2);
  }

  public static PropertyValue ofString(String key, String value) {
    return new PropertyValue(key, value, 4);
  }

  public static PropertyValue ofBoolean(String key, boolean value) {
    return new PropertyValue(key, value, 1);
  }

  public final Object getValue() {
    ConfigReader reader = ConfigProvider.getReader();
    if (reader == null) {
      ConfigProvider.onReaderMissing();
      return this.value;
    }
    switch (this.type) {
      case 1:
        return reader.getBoolean(this.key, (Boolean)this.value);
      case 2:
        return reader.getLong(this.key, (Long)this.value);
      case 3:
        return reader.getDouble(this.key, (Double)this.value);
      case 4:
        return reader.getString(this.key, (String)this.value);
      // Unknown codes fall back to the string getter, where a non-String value would fail the
      // cast.
      default:
        return reader.getString(this.key, (String)this.value);
    }
  }

}

/*
 * Serializable box for one public mutable value; toString prints "null" while it is unset.
 */
package ir.tapsell.plus;

import java.io.Serializable;

public final class SerializableHolder implements Serializable {

  public Object value;

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}

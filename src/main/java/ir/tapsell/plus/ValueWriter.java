package ir.tapsell.plus;

import java.io.IOException;
import java.io.Writer;

/** Describes a component that can marshal a particular type of values. */
public interface ValueWriter {

  /**
   * Writes a string representation of the specified value.
   *
   * @param value value to marshal
   * @param writer where to write
   * @throws IOException if an I/O error occurs
   */
  void write(Object value, Writer writer) throws IOException;

  /**
   * Returns the string representation of the specified value.
   */
  String format(Object value);
}

/*
 * Declares one method, getVersion, that reports a version as an int.
 */
package ir.tapsell.plus;

public interface VersionSource {
  int getVersion();
}

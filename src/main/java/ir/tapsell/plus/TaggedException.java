/*
 * A final BaseException subtype created from a message string.
 */
package ir.tapsell.plus;

public final class TaggedException extends BaseException {

	public TaggedException(String message) {
	}
}

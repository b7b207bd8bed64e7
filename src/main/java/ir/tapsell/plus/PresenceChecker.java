/*
 * Classifies a MediaDescriptor as 1 when extraData is non-null, otherwise 0.
 */
package ir.tapsell.plus;

final class PresenceChecker implements DescriptorClassifier {
  @Override
  public final int classify(MediaDescriptor content) {
    return content.extraData != null ? 1 : 0;
  }
}

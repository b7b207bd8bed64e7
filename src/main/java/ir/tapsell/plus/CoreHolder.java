/*
 * Creates its own PrimaryService and SecondaryService; the owner argument is ignored.
 */
package ir.tapsell.plus;

public final class CoreHolder {
  private final PrimaryService primaryService = PrimaryService.create();
  private final SecondaryService secondaryService = SecondaryService.create();

  CoreHolder(HolderOwner owner) {}

}

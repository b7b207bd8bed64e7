package ir.tapsell.plus;

/**
 * Declares an empty package-private subclass of ResourceBase that adds nothing.
 */
abstract class SharedBase extends ResourceBase {
}

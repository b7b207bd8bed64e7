/*
 * Declares an abstract helper type that adds nothing to its base.
 */
package ir.tapsell.plus;

abstract class MapHelpers extends MapHelpersBase {}

/*
 * Defines three shared AngleWrapper constants built with the labels NULL, UNINITIALIZED and DONE.
 */
package ir.tapsell.plus;

public abstract class Sentinels {
    public static final AngleWrapper NULL_SENTINEL = new AngleWrapper("NULL");
    public static final AngleWrapper UNINITIALIZED_SENTINEL = new AngleWrapper("UNINITIALIZED");
    public static final AngleWrapper DONE_SENTINEL = new AngleWrapper("DONE");
}

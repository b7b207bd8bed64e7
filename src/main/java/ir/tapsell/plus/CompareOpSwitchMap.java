/*
 * Builds a table, indexed by CompareOp ordinal, that gives each of the eight constants a case
 * number from 1 to 8 for switch statements. Each store sits in its own try block. If a constant is
 * missing from the CompareOp loaded at run time, the NoSuchFieldError skips only that entry and
 * the rest of the table is still filled.
 */
package ir.tapsell.plus;

/**
 * Ordinal lookup table used by switches over {@link CompareOp}.
 */
abstract class CompareOpSwitchMap {
    /**
     * Sized from the live enum, so any ordinal not set below stays 0, which matches no case.
     */
    static final int[] $SwitchMap$ir$tapsell$plus$CompareOp = new int[CompareOp.values().length];

    static {
        try {
            $SwitchMap$ir$tapsell$plus$CompareOp[CompareOp.EQUALS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ir$tapsell$plus$CompareOp[CompareOp.GREATER_THAN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ir$tapsell$plus$CompareOp[CompareOp.GREATER_THAN_EQUALS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ir$tapsell$plus$CompareOp[CompareOp.IDENTITY_EQUALS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ir$tapsell$plus$CompareOp[CompareOp.IDENTITY_NOT_EQUALS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ir$tapsell$plus$CompareOp[CompareOp.LESS_THAN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ir$tapsell$plus$CompareOp[CompareOp.LESS_THAN_EQUALS.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ir$tapsell$plus$CompareOp[CompareOp.NOT_EQUALS.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}

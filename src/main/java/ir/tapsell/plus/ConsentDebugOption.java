package ir.tapsell.plus;

/**
 * Reordering the constants changes ordinal() and the order of values().
 */
public enum ConsentDebugOption {
    DEBUG_PARAM_UNKNOWN,
    ALWAYS_SHOW,
    GEO_OVERRIDE_EEA,
    GEO_OVERRIDE_NON_EEA,
    PREVIEWING_DEBUG_MESSAGES
}

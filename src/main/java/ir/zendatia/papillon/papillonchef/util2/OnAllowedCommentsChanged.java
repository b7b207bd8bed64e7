package ir.zendatia.papillon.papillonchef.util2;

/**
 * Told the new allowed-comments choice once the server has saved it.
 */
public interface OnAllowedCommentsChanged {
    void onChange(int value);
}

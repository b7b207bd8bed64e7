/*
 * Builder that collects a primary and a secondary string through chained setters and turns them
 * into a SimpleTransferInfo; a value that is never set stays null.
 */
package ir.tapsell.plus;

final class ConfigBuilder2 extends TransferInfoBuilder {
    private String primary;
    private String secondary;

    @Override
    public final TransferInfoBuilder setPrimary(String primary) {
        this.primary = primary;
        return this;
    }

    @Override
    public final TransferInfoBuilder setSecondary( String secondary) {
        this.secondary = secondary;
        return this;
    }

    @Override
    public final TransferInfo build() {
        // Passes secondary before primary, with null as the third argument, so this order must
        // match SimpleTransferInfo's constructor.
        return new SimpleTransferInfo(this.secondary, primary, null);
    }
}

/*
 * Immutable playback configuration with value equality, built through PlaybackConfigBuilder, with
 * DEFAULT as a shared default instance. dataSourceAlias and defaultOptionsAlias refer to the same
 * objects as dataSource and defaultOptions. equals compares name, default options, data source,
 * options, muxer and metadata.
 */
package ir.tapsell.plus;

public final class PlaybackConfig {
    public static final PlaybackConfig DEFAULT = new PlaybackConfigBuilder().build();
    /**
     * Each key is the base-36 string of a small integer; for example, 0 gives "0" and 5 gives "5".
     */
    private static final String FIELD_0 = Integer.toString(0, 36);
    private static final String FIELD_1 = Integer.toString(1, 36);
    private static final String FIELD_2 = Integer.toString(2, 36);
    private static final String FIELD_3 = Integer.toString(3, 36);
    private static final String FIELD_4 = Integer.toString(4, 36);
    private static final String FIELD_5 = Integer.toString(5, 36);

    public static final Tag CREATOR = PlaybackConfigCreator.INSTANCE;
    public final MetadataConfig metadata;
    public final String name;
    public final SourceConfig dataSourceAlias;
    public final SourceConfig dataSource;
    public final PlaybackOptions options;
    public final MuxerConfig muxer;
    public final OptionsBase defaultOptions;
    public final DefaultOptions defaultOptionsAlias;

    PlaybackConfig(String str, DefaultOptions defaultOptions, SourceConfig dataSource, PlaybackOptions options, MuxerConfig muxer, MetadataConfig metadata, AuxiliaryConfig extras) {
        this.name = str;
        this.dataSource = dataSource;
        this.dataSourceAlias = dataSource;
        this.options = options;
        this.muxer = muxer;
        this.defaultOptions = defaultOptions;
        this.defaultOptionsAlias = defaultOptions;
        this.metadata = metadata;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackConfig)) {
            return false;
        }
        PlaybackConfig other = (PlaybackConfig) obj;
        // defaultOptions is compared by calling its own equals, so it must be non-null on this
        // side. The other fields go through Util2.areEqual.
        return Util2.areEqual(this.name, other.name) && this.defaultOptions.equals(other.defaultOptions) && Util2.areEqual(this.dataSource, other.dataSource) && Util2.areEqual(this.options, other.options) && Util2.areEqual(this.muxer, other.muxer) && Util2.areEqual(this.metadata, other.metadata);
    }

    @Override
    public final int hashCode() {
        // name, options, defaultOptions and muxer are dereferenced here, so none of them may be
        // null. Only dataSource is checked, and a null one adds 0.
        int name = this.name.hashCode();
        SourceConfig source = this.dataSource;
        int i = 0;
        if (source != null) {
            i = source.hashCode();
        }
        // Metadata is left out of the hash even though equals compares it; equal configs still get
        // equal hashes. For example, a name hash of 1 and a null source give 31 after the first
        // step.
        return ((((((((name * 31) + i) * 31) + this.options.hashCode()) * 31) + this.defaultOptions.hashCode()) * 31) + this.muxer.hashCode()) * 31;
    }
}

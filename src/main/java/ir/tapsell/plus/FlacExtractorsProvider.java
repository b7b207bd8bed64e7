/*
 * Builds a new array of extractors on each call: twelve fixed ones in a fixed order, plus a FLAC
 * extractor when the optional extension class was found. The static initializer looks up that
 * class's no-argument constructor once, when the class is loaded, and createExtractors reuses it.
 * Each flag field is passed unchanged to its matching extractor's constructor.
 */
package ir.tapsell.plus;

import java.lang.reflect.Constructor;

/** Provides the built-in extractors, adding the FLAC extractor when its extension class can be loaded. */
public final class FlacExtractorsProvider implements ExtractorsProvider {

    /**
     * This is null when the FLAC extension class is not on the classpath. It is set exactly once,
     * in the static block.
     */
    private static final Constructor<? extends Extractor> flacExtractorConstructor;

    private int adtsFlags;
    
    
    private int mp4Flags;
    
    private int fragmentedMp4Flags;
    
    private int tsFlags;

    private int sampleFlags;
    private int sampleMode = 1;

    static {
        Constructor<? extends Extractor> extractorConstructor = null;
        try {
            extractorConstructor =
                    Class.forName("com.google.android.exoplayer2.ext.flac.FlacExtractor")
                            .asSubclass(Extractor.class)
                            .getConstructor();
        } catch (ClassNotFoundException e) {
            // Expected if the app was built without the extension.
        } catch (Exception e) {
            // The extension is present, but instantiation failed.
            throw new RuntimeException("Error instantiating FLAC extension", e);
        }
        // The result goes through a local variable because a static final field must be assigned
        // exactly once, and the try block may fail before assigning it.
        flacExtractorConstructor = extractorConstructor;
    }

    @Override
    public synchronized Extractor[] createExtractors() {
        Constructor<? extends Extractor> extractorConstructor = flacExtractorConstructor;
        // Twelve slots are made without the extension and thirteen with it, so the FLAC extractor,
        // when present, is always the last entry.
        Extractor[] extractors = new Extractor[extractorConstructor == null ? 12 : 13];
        extractors[0] = new AdtsFlagsExtractor(adtsFlags);
        extractors[1] = new com.google.android.exoplayer2.extractor.mp4.d(mp4Flags);
        extractors[2] = new com.google.android.exoplayer2.extractor.mp4.f(fragmentedMp4Flags);
        extractors[3] = new TsFlagsExtractor(tsFlags);
        extractors[4] = new BasicExtractor();
        extractors[5] = new SimpleExtractor();
        extractors[6] = new SampleModeExtractor(sampleMode, sampleFlags);
        extractors[7] = new com.google.android.exoplayer2.extractor.flv.b();
        extractors[8] = new PlainExtractor();
        extractors[9] = new DefaultExtractor();
        extractors[10] = new StockExtractor();
        extractors[11] = new BuiltinExtractor();
        if (extractorConstructor != null) {
            try {
                // A new FLAC instance is made on each call, and any reflective failure surfaces as
                // IllegalStateException.
                extractors[12] = extractorConstructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Unexpected error creating FLAC extractor", e);
            }
        }

        return extractors;
    }

}

package ir.tapsell.plus;

import java.io.File;

/**
 * Holds a file together with its origin and name.
 */
public abstract class CachedFileEntry {

    /**
     * Factory that returns the abstract type and keeps the implementation class out of callers'
     * code.
     */
    public static CachedFileEntry of(FileOrigin source, String fileName, File file) {
        return new CachedFileEntryImpl(source, fileName, file);
    }

    public abstract File getFile();

    public abstract String getName();

    public abstract FileOrigin getSource();
}

package life.knowledge4.videotrimmer;

/**
 * The directory names already carry their slashes, so they can be joined straight after a base
 * path.
 */
public class Config {

    /**
     * Sets the application directory name
     */
    public static final String VIDEO_COMPRESSOR_APPLICATION_DIR_NAME = "QuabeMex";

    /**
     * Sets the compressed videos directory
     */
    public static final String VIDEO_COMPRESSOR_COMPRESSED_VIDEOS_DIR = "/Compressed_Videos/";

    /**
     * Sets the temporary directory for compressed videos
     */
    public static final String VIDEO_COMPRESSOR_TEMP_DIR = "/Temp/";
}

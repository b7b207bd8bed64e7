/*
 * Splits Glide's disk cache into two folders under the app cache dir: keys whose signature is a
 * RecipeSignature go to recipes-disk-cache, and all others go to pictures-disk-cache. It reads the
 * signature from Glide's ResourceCacheKey and DataCacheKey by reflection, set up once in a static
 * block. get, put and delete go through selectCache to a per-folder DiskLruCacheWrapper that is
 * built on first use. One shared instance comes from get(Context); the superclass is built with no
 * directory and size 0, and get, put, delete and clear are all overridden to use the folder
 * caches.
 */
package ir.zendatia.papillon.papillonchef.util3;

import ir.zendatia.papillon.papillonchef.Logger;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.zendatia.papillon.papillonchef.Helper;

import java.io.File;
import java.lang.reflect.Field;

public class MultiFolderDiskLruCacheWrapper extends DiskLruCacheWrapper {
    public final static String DISK_CACHE_FOLDER_NAME_RECIPES = "recipes-disk-cache";
    public final static String DISK_CACHE_FOLDER_NAME_PICTURES = "pictures-disk-cache";

    private static MultiFolderDiskLruCacheWrapper instance;
    /**
     * Index 0 is the recipes cache and index 1 the pictures cache. Each slot stays null until
     * first use.
     */
    private DiskCache[] caches = new DiskCache[2];

    private Context context;

    private static Class<?> resourceCacheKeyClass;
    private static Field resourceKeySignatureField;
    private static Class<?> dataCacheKeyClass;
    private static Field dataKeySignatureField;

    static {
        // If a class or field is not found here, the fields stay null. extractSignature then
        // throws inside its tries, logs and returns null, so every key goes to the pictures cache.
        try {
            resourceCacheKeyClass = Class.forName("com.bumptech.glide.load.engine.ResourceCacheKey");
            resourceKeySignatureField = resourceCacheKeyClass.getDeclaredField("signature");
            resourceKeySignatureField.setAccessible(true);
            dataCacheKeyClass = Class.forName("com.bumptech.glide.load.engine.DataCacheKey");
            dataKeySignatureField = dataCacheKeyClass.getDeclaredField("signature");
            dataKeySignatureField.setAccessible(true);
        } catch (ClassNotFoundException e) {
            Logger.logSilently(e);
        } catch (NoSuchFieldException e) {
            Logger.logSilently(e);
        } catch (Error e) {
            Logger.logDefault(e.getMessage());
        }
    }

    protected MultiFolderDiskLruCacheWrapper(Context context, File directory, int maxSize) {
        super(directory, maxSize);
        this.context = context;
    }

    protected MultiFolderDiskLruCacheWrapper(File directory, int maxSize) {
        super(directory, maxSize);
    }

    /**
     * Creates the single instance on first call and keeps the application context, not the
     * caller's. synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized DiskCache get(Context context) {
        if (instance == null) {
            instance = new MultiFolderDiskLruCacheWrapper(context.getApplicationContext(), null, 0);
        }
        return instance;
    }

    @Override
    public File get(Key key) {
        return selectCache(key).get(key);
    }

    @Override
    public void put(Key key, Writer writer) {
        DiskCache cache = selectCache(key);
        cache.put(key, writer);
    }

    @Override
    public void delete(Key key) {
        DiskCache cache = selectCache(key);
        cache.delete(key);
    }

    @Override
    public synchronized void clear() {
        // Only clear caches that have already been created.
        for (DiskCache cache : caches) {
            if (cache != null) {
                cache.clear();
            }
        }
    }

    /**
     * Reads the private signature field from a ResourceCacheKey, and if that gives nothing, from a
     * DataCacheKey. Returns null for other key types or when reflection fails.
     */
    @Nullable
    private Object extractSignature(Key key) {
        Object signature = null;

        try {
            if (key.getClass().isAssignableFrom(resourceCacheKeyClass)) {
                signature = resourceKeySignatureField.get(key);
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }

        if (signature != null) {
            return signature;
        }

        try {
            if (key.getClass().isAssignableFrom(dataCacheKeyClass)) {
                signature = dataKeySignatureField.get(key);
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }

        return signature;
    }

    private DiskCache selectCache(Key key) {
        Object signature = extractSignature(key);
        // Example: a load signed with RecipeSignature.obtain() has a signature that passes
        // isRecipeSignature, so it gets index 0, the recipes folder. A null or any other signature
        // gives index 1.
        return getCache(isRecipeSignature(signature) ? 0 : 1);
    }

    private boolean isRecipeSignature(Object signature) {
        return signature instanceof RecipeSignature;
    }

    /**
     * Builds a folder cache on first use. It creates the folder under the cache dir if needed,
     * then a DiskLruCacheWrapper through Helper's reflection helper, sized by getCacheSizeBytes.
     * Any failure, including a folder that cannot be made, is recorded and rethrown as
     * IllegalStateException. The slot then stays null, so the next call tries again.
     */
    @NonNull
    private synchronized DiskCache getCache(int cacheNumber) {
        DiskCache diskCache = caches[cacheNumber];
        if (diskCache == null) {
            try {
                // Even with the leading separator, new File(parent, child) places the folder under
                // the cache dir.
                String fName = File.separator + getFolderName(cacheNumber);
                File file = new File(context.getCacheDir(), fName);
                if (!file.exists()) {
                    boolean result = file.mkdirs();
                    if (!result) {
                        throw new IllegalStateException("Could not create cache folder " + fName);
                    }
                }
                diskCache = (DiskLruCacheWrapper) Helper.reflectionHelper_NewInstance("com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper",new File(context.getCacheDir(), fName),getCacheSizeBytes(context,cacheNumber));
                caches[cacheNumber] = diskCache;
            } catch (Exception e) {
                Logger.recordException(e);
                throw new IllegalStateException("Could not create disk cache " + cacheNumber, e);
            }
        }
        return diskCache;
    }

    private long getCacheSizeBytes(Context context, int cacheNumber) {
        long cacheSize;
        if (cacheNumber == 0) {
            cacheSize = Helper.getIntSharedPreferencesWithKey(context, "sp_recipe_cache_size", 500);
        } else {
            cacheSize = Helper.getIntSharedPreferencesWithKey(context, "sp_picture_cache_size", 150);
        }
        // Preference values are megabytes. Because cacheSize is a long, the product is computed in
        // long arithmetic. The defaults give 500 × 1024 × 1024 = 524,288,000 bytes for recipes and
        // 150 × 1024 × 1024 = 157,286,400 for pictures.
        return cacheSize * 1024 * 1024;
    }

    private String getFolderName(int cacheNumber) {
        if (cacheNumber == 0) {
            return DISK_CACHE_FOLDER_NAME_RECIPES;
        }
        return DISK_CACHE_FOLDER_NAME_PICTURES;
    }
}

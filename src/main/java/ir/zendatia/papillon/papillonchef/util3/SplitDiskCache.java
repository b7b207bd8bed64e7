/*
 * Glide disk cache that stores recipe entries and picture entries in separate directories under
 * the app cache dir, each with its own size preference. On each get, put or delete, the private
 * signature of Glide's ResourceCacheKey or DataCacheKey is read by reflection and used to pick a
 * cache. The call is then forwarded to a DiskLruCacheWrapper that getCache creates on first use. A
 * null cache turns the call into a miss or a no-op.
 */
package ir.zendatia.papillon.papillonchef.util3;

import ir.zendatia.papillon.papillonchef.Helper;
import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import ir.zendatia.papillon.papillonchef.Logger;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Routes each key to one of two lazily created caches: recipes (type 0) when the key's signature
 * is a RecipeSignature, pictures (type 1) otherwise. The directory and size passed to super are
 * never used by get, put, delete or clear.
 */
public class SplitDiskCache extends DiskLruCacheWrapper {

    /**
     * Index 0 holds recipes and index 1 pictures. A slot stays null until first use, or while
     * creation keeps failing, so the next call retries.
     */
    private DiskCache[] diskCaches = new DiskCache[2];
    private Context appContext;

    // Glide's cache key classes and their private "signature" fields, read by reflection
    private static Field dataSignatureField;
    private static Field resourceSignatureField;
    private static Class dataCacheKeyClass;
    private static Class resourceCacheKeyClass;

    static {
        try {
            resourceCacheKeyClass = Class.forName("com.bumptech.glide.load.engine.ResourceCacheKey");
            resourceSignatureField = resourceCacheKeyClass.getDeclaredField("signature");
            resourceSignatureField.setAccessible(true);

            dataCacheKeyClass = Class.forName("com.bumptech.glide.load.engine.DataCacheKey");
            dataSignatureField = dataCacheKeyClass.getDeclaredField("signature");
            dataSignatureField.setAccessible(true);
        } catch (ClassNotFoundException e) {
            Logger.logSilently(e);
        } catch (NoSuchFieldException e) {
            Logger.logSilently(e);
        } catch (Error e) {
            // Errors thrown during the lookup are caught too, and only their message is logged. If
            // any lookup fails, some of the statics stay null.
            Logger.logDefault(e.getMessage());
        }
    }

    protected SplitDiskCache(final Context context, File directory, int maxSize) {
        super(directory, maxSize);
        appContext = context;
    }

    private String cacheDirName(int cacheType) {
        return cacheType == 0 ? "recipes-disk-cache" : "pictures-disk-cache";
    }

    /**
     * For example, the default 500 MB gives 524,288,000 bytes. The product is computed in int
     * before widening to long, so 2048 MB or more overflows.
     */
    private long cacheSizeBytes(final Context context, int cacheType) {
        int sizeMb = cacheType == 0 ?
                Helper.getIntSharedPreferencesWithKey(context, "sp_recipe_cache_size", 500) :
                Helper.getIntSharedPreferencesWithKey(context, "sp_picture_cache_size", 150);
        return 1024 * 1024 * sizeMb;
    }

    /**
     * Synchronized so that two threads cannot each create a wrapper over the same directory. If
     * mkdirs fails, null is returned and nothing is stored, so a later call tries again.
     */
    private synchronized DiskCache getCache(int cacheType) {
        DiskCache cache = diskCaches[cacheType];
        if (cache == null) {
            try {
                final String path = File.separator + cacheDirName(cacheType);
                File dir = new File(appContext.getCacheDir(), path);
                if (!dir.exists()) {
                    boolean ok = dir.mkdirs();
                    if (!ok) {
                        return cache;
                    }
                }
                // The size is a boxed Long, which instantiate maps to long.TYPE, so this looks up
                // a (File, long) constructor.
                cache = (DiskLruCacheWrapper) instantiate("com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper",
                        new File(appContext.getCacheDir(), path), cacheSizeBytes(appContext, cacheType));
                diskCaches[cacheType] = cache;
            } catch (Exception ex) {
                Logger.recordException(ex);
            }
        }
        return cache;
    }

    private DiskCache selectCache(final Key key) {
        Object signature = extractSignature(key);
        int cacheType = isRecipeSignature(signature) ? 0 : 1;
        return getCache(cacheType);
    }

    // Returns the signature of a resource or data cache key, or null if none could be read
    private Object extractSignature(Key key) {
        Object signature = null;
        try {
            // True when the key's class is ResourceCacheKey or a superclass of it. If the static
            // lookup failed, the null class makes this throw, the exception is logged, and the key
            // falls through to the pictures cache.
            if (key.getClass().isAssignableFrom(resourceCacheKeyClass)) {
                signature = resourceSignatureField.get(key);
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }

        if (signature != null) {
            return signature;
        }

        // A data key is checked only when no resource signature was found.
        try {
            if (key.getClass().isAssignableFrom(dataCacheKeyClass)) {
                signature = dataSignatureField.get(key);
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
        return signature;
    }

    private boolean isRecipeSignature(Object signature) {
        return signature instanceof RecipeSignature;
    }

    /**
     * Parameter types come from each argument's runtime class, with Integer, Long and Boolean
     * mapped to their primitives. Any other argument must exactly match the declared parameter
     * type; a subclass would not match. A null argument throws. With no arguments, the no-arg
     * constructor is used.
     */
    public static Object instantiate(String className, Object... args) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = Class.forName(className);
        Class[] constructorArgsClasses = null;
        if (args != null && args.length > 0) {
            constructorArgsClasses = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                constructorArgsClasses[i] = args[i].getClass();
                if (constructorArgsClasses[i] == Integer.class) {
                    constructorArgsClasses[i] = Integer.TYPE;
                } else if (constructorArgsClasses[i] == Long.class) {
                    constructorArgsClasses[i] = Long.TYPE;
                } else if (constructorArgsClasses[i] == Boolean.class) {
                    constructorArgsClasses[i] = Boolean.TYPE;
                }
            }
        }
        Constructor<?> ctor = clazz.getDeclaredConstructor(constructorArgsClasses);
        ctor.setAccessible(true);
        return ctor.newInstance(args);
    }

    @Override
    public synchronized void clear() {
        // Only caches that have already been created are cleared. A type that was never used has
        // no instance to clear.
        for (DiskCache c : diskCaches) {
            if (c != null) {
                c.clear();
            }
        }
    }

    @Override
    public void delete(Key key) {
        // When no cache can be created, delete does nothing, get reports a miss and put drops the
        // write.
        DiskCache cache = selectCache(key);
        if (cache != null) {
            cache.delete(key);
        }
    }

    @Override
    public File get(Key key) {
        DiskCache cache = selectCache(key);
        return cache == null ? null : cache.get(key);
    }

    @Override
    public void put(Key key, Writer writer) {
        DiskCache cache = selectCache(key);
        if (cache != null) {
            cache.put(key, writer);
        }
    }
}

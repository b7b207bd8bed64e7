/*
 * Configures Glide for the whole app. applyOptions swaps the default disk cache for a
 * SplitDiskCache sized from the picture cache preference. registerComponents makes Glide fetch
 * URLs through an OkHttp client set up by NetworkUtils.installIsrgRootCert. If either step throws,
 * the exception is recorded and Glide keeps its default for that step.
 */
package ir.zendatia.papillon.papillonchef.util3;

import ir.zendatia.papillon.papillonchef.Helper;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;

import java.io.File;
import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        try {
            // Defaults to 150 MB. A stored 0 returns before setDiskCache, which leaves Glide's
            // default disk cache in place.
            int cacheSizeMb = Helper.getIntSharedPreferencesWithKey(context, "sp_picture_cache_size", 150);
            if (cacheSizeMb == 0) {
                return;
            }
            // For example, 150 MB gives 1024 * 1024 * 150 = 157,286,400 bytes. The multiplication
            // is in int, so values of 2048 MB or more overflow.
            final int cacheSizeBytes = 1024 * 1024 * cacheSizeMb;
            final File cacheDir = new File(context.getCacheDir(), File.separator + "default_image_cache");
            builder.setDiskCache(new DiskCache.Factory() {
                @Override
                public DiskCache build() {
                    // The factory runs when Glide first needs its disk cache, not while options
                    // are being applied.
                    return new SplitDiskCache(context, cacheDir, cacheSizeBytes);
                }
            });
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        try {
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            NetworkUtils.installIsrgRootCert(context, okHttpClientBuilder);
            OkHttpClient okHttpClient = okHttpClientBuilder.build();
            registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
        } catch (Exception ex) {
            Logger.recordException(ex);
            // If building the custom client fails, the default registration is used instead, so
            // URL loading still works without the OkHttp loader.
            super.registerComponents(context, glide, registry);
        }
    }
}

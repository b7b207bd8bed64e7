/*
 * Narrows Glide's RequestManager so every request builder it hands out is a GlideRequest and its
 * default options are held as GlideOptions. as() is where builders are created. The inherited
 * asBitmap, asDrawable, load and download methods build through it, which is why each override
 * here only casts the superclass result. setRequestOptions wraps plain RequestOptions so the
 * stored defaults keep the generated type.
 */
package ir.zendatia.papillon.papillonchef.util3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * A {@link RequestManager} whose request builders are {@link GlideRequest} instances.
 */
public class GlideRequests extends RequestManager {

    /**
     * Passes all collaborators to RequestManager; the context is what as() later hands to each new
     * GlideRequest.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every builder from this manager starts here, bound to this manager so its loads follow
        // this manager's lifecycle.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // The superclass returns this same manager, so the cast holds and call chains keep the
        // GlideRequests type.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }


    /**
     * Sets the given {RequestOptions} as the defaults for all loads started with this manager.
     *
     * <p>Every time a request is started, if a request does not override one or more
     * {RequestOptions} values, the {RequestOptions} values specified here will be used.
     *
     * @see #applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions)
     *
     * @return This request manager.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // The cast holds because the superclass returns this manager itself.
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * The following methods override those of {RequestManager} to return {GlideRequest}.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // The superclass builds through as(Bitmap.class) and then applies bitmap decoding, so the
        // builder is already a GlideRequest.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<GifDrawable> asGif() {
        // Built through as() like asBitmap; only the decode type differs.
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        // Each load overload starts from asDrawable() and sets the model, so the result is the
        // GlideRequest<Drawable> that as() produced.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> load(@Nullable Object model) {
        // Used for models without a typed overload; which ones load depends on Glide's registered
        // model loaders.
        return (GlideRequest<Drawable>) super.load(model);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<File> downloadOnly() {
        // Builds a File request with Glide's download-only options, so the source is fetched into
        // the disk cache without being decoded.
        return (GlideRequest<File>) super.downloadOnly();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        // Equivalent to downloadOnly() followed by load(model).
        return (GlideRequest<File>) super.download(model);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<File> asFile() {
        // Unlike downloadOnly, this uses as(File.class) with only the memory cache skipped.
        return (GlideRequest<File>) super.asFile();
    }

    /**
     * Stores the given options as a {GlideOptions} instance, wrapping them if needed.
     *
     * @param toBeApplied The RequestOptions to apply.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toBeApplied) {
        // Options that are already of the generated type are stored as given.
        if (toBeApplied instanceof GlideOptions) {
            super.setRequestOptions(toBeApplied);
        } else {
            // A plain RequestOptions is copied into a fresh GlideOptions, so later reads of the
            // defaults always get the generated subclass.
            super.setRequestOptions(new GlideOptions().apply(toBeApplied));
        }
    }
}

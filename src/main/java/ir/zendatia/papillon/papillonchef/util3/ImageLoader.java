/*
 * Starts Glide image loads into image views or bitmap targets, scoped to a Fragment, Activity or
 * Context, with placeholders, crops, transformations and fallbacks. The profile and generic
 * loaders catch any exception, record it and show a default drawable instead, usually the guest
 * picture for profiles, logging a second failure only silently. The story and bitmap loaders only
 * record the error. In the profile loaders the string "-1" stands for no picture. Story loads use
 * a copy of the bitmap already on screen as their placeholder, and the preload methods fetch
 * images ahead of those loads.
 */
package ir.zendatia.papillon.papillonchef.util3;

import ir.zendatia.papillon.papillonchef.Logger;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.zendatia.papillon.papillonchef.story.view.BlurTransformation;
import ir.zendatia.papillon.papillonchef.story.view.CircleCurveTransformation;

public class ImageLoader {
    /**
     * Loads a profile picture for the story viewers list with the given transformation. For "-1"
     * it loads only the guest drawable. Otherwise the guest drawable runs as the thumbnail while
     * url loads, with the same crop and transformation, so the two images line up. A null url
     * throws on equals and lands in the catch, which shows the guest drawable.
     */
    public static void LoadProfileImageStoryViewers(Fragment fragment, final ImageView imageView, Object url, CircleCurveTransformation circleCurveTransformation) {
        try {
            if (!url.equals("-1")) {
                // Both callbacks return false, so Glide still sets the drawable itself. The
                // listener only unhides a view left GONE, so the view appears as soon as either
                // the thumbnail or the full image is ready.
                RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (imageView.getVisibility() == View.GONE) {
                            imageView.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                };
                // This request is not started here. thumbnail() runs it alongside the main
                // request, and the url image replaces it when it arrives.
                GlideRequest<Drawable> thumbnailRequest = GlideApp
                        .with(fragment)
                        .load(R.drawable.guestuser)
                        .centerCrop()
                        .transform(circleCurveTransformation)
                        .listener(listener);

                GlideApp.with(fragment)
                        .load(url)
                        .centerCrop()
                        .transform(circleCurveTransformation)
                        .thumbnail(thumbnailRequest)
                        .listener(listener)
                        .into(imageView);
            } else {
                GlideApp.
                        with(fragment).
                        load(R.drawable.guestuser).
                        centerCrop().
                        transform(circleCurveTransformation).
                        listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (imageView.getVisibility() == View.GONE) {
                                    imageView.setVisibility(View.VISIBLE);
                                }
                                return false;
                            }
                        }).
                        into(imageView);
            }
        } catch (Exception e) {
            Logger.recordException(e);
            // This fallback has no listener, so the next line makes the view visible directly.
            GlideApp.
                    with(fragment).
                    load(R.drawable.guestuser).
                    centerCrop().
                    transform(circleCurveTransformation).
                    into(imageView);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads a story image in two stages: a thumbnail from thumbUrl shows while the full url loads,
     * and each stage reports to its own listener. Both stages use a copy of the image now in the
     * view as placeholder, so the previous story stays visible until a new frame arrives. On an
     * exception the error is only recorded and the view keeps what it showed.
     */
    public static void LoadStoryImage(Fragment fragment, Context context, ImageView imageView, Object thumbUrl, Object url, RequestListener<Drawable> originalImageListener, RequestListener<Drawable> thumbnailListener) {
        try {
            // The copy is taken before into() clears the view's previous request, since Glide may
            // then reuse that bitmap. A drawable that is not a BitmapDrawable gives a null
            // placeholder.
            Drawable placeholderDrawable = copyBitmapDrawable(context, imageView.getDrawable());
            GlideRequest<Drawable> thumbnailRequest;
            // JELLY_BEAN is API 16, so only API 17 and up blur the thumbnail. Older devices get it
            // center-cropped only.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                thumbnailRequest = GlideApp.with(fragment)
                        .load(thumbUrl)
                        .placeholder(placeholderDrawable)
                        .transform(new BlurTransformation(context))
                        .listener(thumbnailListener)
                        .centerCrop();
            } else {
                thumbnailRequest = GlideApp.with(fragment)
                        .load(thumbUrl)
                        .placeholder(placeholderDrawable)
                        .listener(thumbnailListener)
                        .centerCrop();
            }
            GlideApp.with(fragment)
                    .load(url)
                    .placeholder(placeholderDrawable)
                    .centerCrop()
                    .listener(originalImageListener)
                    .thumbnail(thumbnailRequest)
                    .into(imageView);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Loads the single story image. With copyPreviousDrawable a copy of the image on screen is the
     * placeholder, as above; without it there is no placeholder.
     */
    public static void LoadStoryImage(Fragment fragment, Context context, ImageView imageView, Object url, boolean copyPreviousDrawable, RequestListener<Drawable> listener) {
        try {
            // The copy is taken before into() runs. With copyPreviousDrawable false, or a drawable
            // with no bitmap, the placeholder is null.
            Drawable placeholderDrawable = copyPreviousDrawable ? copyBitmapDrawable(context, imageView.getDrawable()) : null;
            GlideApp.with(fragment)
                    .load(url)
                    .placeholder(placeholderDrawable)
                    .centerCrop()
                    .listener(listener)
                    .into(imageView);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Returns a BitmapDrawable over a fresh copy of the drawable's bitmap, with the same config
     * and mutability, so it does not share pixels with the source. Returns null when drawable is
     * null, is not a BitmapDrawable, or holds no bitmap.
     */
    private static Drawable copyBitmapDrawable(Context context, Drawable drawable) {
        Bitmap bitmap=null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        }
        if (bitmap != null) {
            Bitmap copyBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            return new BitmapDrawable(context.getResources(), copyBitmap);
        }
        return null;
    }

    /**
     * Starts fetches with no target, first the thumbnail and then the full image, so both can be
     * in Glide's caches before LoadStoryImage asks for them. Exceptions are only recorded.
     */
    public static void PreLoadStoryImage(Fragment fragment, Object thumbUrl, Object url) {
        try {
            GlideApp.with(fragment)
                    .load(thumbUrl)
                    .preload();
            GlideApp.with(fragment)
                    .load(url)
                    .preload();
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /** Starts the fetch of a single story image with no target, as above. */
    public static void PreLoadStoryImage(Fragment fragment, Object url) {
        try {
            GlideApp.with(fragment)
                    .load(url)
                    .preload();
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Loads only while Helper.isActivityPresent holds; otherwise it does nothing.
     * DiskCacheStrategy.DATA stores the source data, not the cropped result.
     * RecipeSignature.obtain() goes into the cache key, which MultiFolderDiskLruCacheWrapper uses
     * to send the entry to its recipes folder when it is the disk cache. isCropNeeded only adds
     * centerCrop.
     */
    public static void LoadImageWithDataCacheStrategy(Activity activity, ImageView imageView, Object url, int defaultThumbLookupRes, boolean isCropNeeded) {
        try {
            if (Helper.isActivityPresent(activity)) {
                if (isCropNeeded) {
                    GlideApp.with(activity)
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .signature(RecipeSignature.obtain())
                            .placeholder(defaultThumbLookupRes)
                            .centerCrop()
                            .into(imageView);
                } else {
                    GlideApp.with(activity)
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .signature(RecipeSignature.obtain())
                            .placeholder(defaultThumbLookupRes)
                            .into(imageView);
                }
            }

        } catch (Exception e) {
            // The fallback uses the default resource as both model and placeholder. It skips the
            // presence check, so it has its own try, and a second failure is only logged silently.
            Logger.recordException(e);
            try {
                GlideApp.
                        with(activity).
                        load(defaultThumbLookupRes).
                        placeholder(defaultThumbLookupRes).
                        into(imageView);
            } catch (Exception ex) {
                Logger.logSilently(ex);
            }
        }
    }

    /**
     * Same flow as LoadImageWithDataCacheStrategy, but with Glide's default disk strategy and no
     * RecipeSignature. Under MultiFolderDiskLruCacheWrapper its entries therefore go to the
     * pictures folder.
     */
    public static void LoadImage(Activity activity, ImageView imageView, Object url, int defaultThumbLookupRes, boolean isCropNeeded) {
        try {
            if (Helper.isActivityPresent(activity)) {
                if (isCropNeeded) {
                    GlideApp.with(activity)
                            .load(url)
                            .placeholder(defaultThumbLookupRes)
                            .centerCrop()
                            .into(imageView);
                } else {
                    GlideApp.with(activity).load(url).placeholder(defaultThumbLookupRes).into(imageView);
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
            try {
                GlideApp.
                        with(activity).
                        load(defaultThumbLookupRes).
                        placeholder(defaultThumbLookupRes).
                        into(imageView);
            } catch (Exception ex) {
                Logger.logSilently(ex);
            }
        }
    }

    /**
     * Fragment form of LoadImage with no presence check. The request follows the fragment's
     * lifecycle in Glide.
     */
    public static void LoadImage(Fragment fragment, ImageView imageView, Object url, int defaultThumbLookupRes, boolean isCropNeeded) {
        try {
            if (isCropNeeded) {
                GlideApp.with(fragment)
                        .load(url)
                        .placeholder(defaultThumbLookupRes)
                        .centerCrop()
                        .into(imageView);
            } else {
                GlideApp.with(fragment).load(url).placeholder(defaultThumbLookupRes).into(imageView);
            }
        } catch (Exception e) {
            Logger.recordException(e);
            try {
                GlideApp.
                        with(fragment).
                        load(defaultThumbLookupRes).
                        placeholder(defaultThumbLookupRes).
                        into(imageView);
            } catch (Exception ex) {
                Logger.logSilently(ex);
            }
        }
    }

    /**
     * A center-cropped load that cross-fades from the placeholder to the image. It uses the same
     * DATA caching and RecipeSignature key as LoadImageWithDataCacheStrategy and is skipped if the
     * activity is gone.
     */
    public static void LoadImage_CenterCrop_WithCrossFade(Activity activity, ImageView imageView, Object url, int defaultThumbLookupRes) {
        try {
            if (Helper.isActivityPresent(activity)) {
                GlideApp.with(activity)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .signature(RecipeSignature.obtain())
                        .placeholder(defaultThumbLookupRes)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);
            }
        } catch (Exception e) {
            Logger.recordException(e);
            try {
                GlideApp.
                        with(activity).
                        load(defaultThumbLookupRes).
                        placeholder(defaultThumbLookupRes).
                        centerCrop().
                        into(imageView);
            } catch (Exception ex) {
                Logger.logSilently(ex);
            }
        }
    }

    /**
     * Fragment form with no presence check. Its fallback keeps centerCrop so the default image has
     * the same crop as a loaded one.
     */
    public static void LoadImage_CenterCrop_WithCrossFade(Fragment fragment, ImageView imageView, Object url, int defaultThumbLookupRes) {
        try {
            GlideApp.with(fragment)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .signature(RecipeSignature.obtain())
                    .placeholder(defaultThumbLookupRes)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);

        } catch (Exception e) {
            Logger.recordException(e);
            try {
                GlideApp.
                        with(fragment).
                        load(defaultThumbLookupRes).
                        placeholder(defaultThumbLookupRes).
                        centerCrop().
                        into(imageView);
            } catch (Exception ex) {
                Logger.logSilently(ex);
            }
        }
    }

    /**
     * Circle-cropped load used by the profile loaders. url may be a String or a drawable resource
     * id, since both are passed in as the model. The fallback is circle-cropped too.
     */
    private static void loadCircleImage(Activity activity, ImageView imageView, Object url, int defaultThumbLookupRes) {
        try {
            GlideApp.with(activity)
                    .load(url)
                    .placeholder(defaultThumbLookupRes)
                    .centerCrop()
                    .circleCrop()
                    .into(imageView);

        } catch (Exception e) {
            Logger.recordException(e);
            try {
                GlideApp.
                        with(activity).
                        load(defaultThumbLookupRes).
                        placeholder(defaultThumbLookupRes).
                        centerCrop().
                        circleCrop().
                        into(imageView);
            } catch (Exception ex) {
                Logger.logSilently(ex);
            }
        }
    }

    private static void loadCircleImage(Fragment fragment, ImageView imageView, Object url, int defaultThumbLookupRes) {
        try {
            GlideApp.with(fragment)
                    .load(url)
                    .placeholder(defaultThumbLookupRes)
                    .centerCrop()
                    .circleCrop()
                    .into(imageView);

        } catch (Exception e) {
            Logger.recordException(e);
            try {
                GlideApp.
                        with(fragment).
                        load(defaultThumbLookupRes).
                        placeholder(defaultThumbLookupRes).
                        centerCrop().
                        circleCrop().
                        into(imageView);
            } catch (Exception ex) {
                Logger.logSilently(ex);
            }
        }
    }

    /** Loads the url as a bitmap into the target, for views Glide does not manage. */
    public static void LoadBitmap(Context context, Object url, Target<Bitmap> target) {
        try {
            // asBitmap must come before load so the request decodes to a Bitmap that matches the
            // Target<Bitmap>.
            GlideApp.with(context)
                    .asBitmap()
                    .load(url)
                    .into(target);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Loads a circular profile picture in an activity, with the guest drawable as placeholder.
     * "-1" loads the guest drawable itself. A null imagePath throws on equals, and the catch loads
     * the guest drawable without the presence check.
     */
    public static void LoadProfileImage(Activity activity, ImageView profile_pic_imgv, String imagePath) {
        try {
            if (Helper.isActivityPresent(activity)) {
                if (!imagePath.equals("-1")) {
                    loadCircleImage(activity, profile_pic_imgv, imagePath, R.drawable.guestuser);
                } else {
                    loadCircleImage(activity, profile_pic_imgv, R.drawable.guestuser, R.drawable.guestuser);
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
            loadCircleImage(activity, profile_pic_imgv, R.drawable.guestuser, R.drawable.guestuser);
        }
    }

    /**
     * Fragment form, with the same "-1" and null handling and no presence check.
     */
    public static void LoadProfileImage(Fragment fragment, ImageView profile_pic_imgv, String imagePath) {
        try {
            if (!imagePath.equals("-1")) {
                loadCircleImage(fragment, profile_pic_imgv, imagePath, R.drawable.guestuser);
            } else {
                loadCircleImage(fragment, profile_pic_imgv, R.drawable.guestuser, R.drawable.guestuser);
            }
        } catch (Exception e) {
            Logger.recordException(e);
            loadCircleImage(fragment, profile_pic_imgv, R.drawable.guestuser, R.drawable.guestuser);
        }
    }

    /**
     * Shows the picture at the URL that UserFunction.getUserPicUrl returns, through
     * LoadProfileImage and its "-1" rule. The catch calls loadCircleImage directly, so it checks
     * presence itself first.
     */
    public static void LoadMyProfileImage(Activity activity, ImageView imageView) {
        try {
            LoadProfileImage(activity,imageView,UserFunction.getUserPicUrl(activity));
        } catch (Exception e) {
            Logger.recordException(e);
            if (Helper.isActivityPresent(activity)) {
                loadCircleImage(activity, imageView, R.drawable.guestuser, R.drawable.guestuser);
            }
        }
    }
}

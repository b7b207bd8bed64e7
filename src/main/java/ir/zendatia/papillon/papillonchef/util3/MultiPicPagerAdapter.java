/*
 * A ViewPager adapter that shows one image per page, either loaded through ImageLoader from string
 * paths or set directly from URIs. Every page's image view gets the same click listener. The
 * constructor reverses the list in place, so page 0 shows the last element the caller passed.
 */
package ir.zendatia.papillon.papillonchef.util3;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.util2.AspectRatioImageViewWithDoubleTap;
import ir.zendatia.papillon.papillonchef.util2.OnSpecialClickListener;

import java.util.ArrayList;
import java.util.Collections;

public class MultiPicPagerAdapter extends PagerAdapter{

    private Activity activity;
    private Fragment fragment;

    private ArrayList<String> paths;
    private ArrayList<Uri> uris;

    private Context context;
    private boolean useUris;

    private OnSpecialClickListener clickListener;

    /**
     * Only one list is kept: paths when it is non-null, otherwise uris. useUris must match the
     * kept list, because instantiateItem picks paths or uris by it. A null clickListener is
     * replaced by one that ignores every event, so each image view always has a listener.
     */
    public MultiPicPagerAdapter(Context context, Activity activity, Fragment fragment, ArrayList<String> paths, ArrayList<Uri> uris, OnSpecialClickListener clickListener, boolean useUris){
        this.context=context;
        this.activity=activity;
        this.fragment=fragment;
        this.useUris=useUris;
        this.clickListener=clickListener;
        if(this.clickListener==null){
            //if no listener is available, create one for no action!
            this.clickListener=new OnSpecialClickListener() {
                @Override
                public void onSingleClick(MotionEvent e) {
                    //do nothing
                }

                @Override
                public void onDoubleClick(MotionEvent e) {
                    //do nothing
                }

                @Override
                public void onLongClick(MotionEvent e) {
                    //do nothing
                }
            };
        }
        if(paths!=null){
            this.paths=paths;
            // This reverses the caller's own list, not a copy, so the caller sees the new order
            // too. Example: [a, b, c] becomes [c, b, a], and page 0 shows c.
            Collections.reverse(this.paths);
        }
        else if(uris!=null){
            this.uris=uris;
            Collections.reverse(this.uris);
        }

    }

    @Override
    public int getCount() {
        // Counts the one list that the constructor kept.
        return paths != null ? paths.size() : uris.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page is inflated with attachToRoot false and added below, so the returned object is
        // the page view itself, which isViewFromObject compares by identity.
        final ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.multi_pic_item, container, false);
        final AspectRatioImageViewWithDoubleTap imageView = view.findViewById(R.id.multi_pic_image_view);
        //register click listener
        imageView.setOnSpecialClickListener(clickListener);
        if (!useUris) {
            // When a fragment was given, its form of LoadImage is used. Paths load uncropped, with
            // defpic as placeholder.
            if (fragment != null) {
                ImageLoader.LoadImage(fragment,imageView, paths.get(position), R.drawable.defpic, false);
            }
            else{
                ImageLoader.LoadImage(activity,imageView, paths.get(position), R.drawable.defpic, false);
            }
        } else {
            // URIs are set directly on the view, with no Glide placeholder or caching.
            imageView.setImageURI(uris.get(position));
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}

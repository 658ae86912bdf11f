/*
 * Feeds a ViewPager one full-screen page per file, each a zoomable TouchImageView sized to the
 * display and filled by Glide. instantiateItem inflates, sizes and loads the page, adds it to the
 * pager and returns the layout as the page key. destroyItem removes that same layout when the
 * pager drops the page.
 */
package com.talritro.pixart.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talritro.pixart.R;
import com.talritro.pixart.utils.TouchImageView;

import java.io.File;
import java.util.List;

/**
 * Adapter class for ViewPager to provide full size images of albums.
 */
public class FullscreenPagerAdapter extends PagerAdapter {

    private Activity activity;
    private List<File> files;
    private LayoutInflater inflater;

    // constructor
    public FullscreenPagerAdapter(Activity activity, List<File> files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public int getCount() {
        return this.files.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The root of layout_fullscreen_image must be a LinearLayout, or the cast in destroyItem
        // throws.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again for every page, so the field only keeps the most recent
        // one.
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
                container, false);

        TouchImageView imageView = (TouchImageView) viewLayout.findViewById(R.id.tiv_albumImage);

        // get screen dimensions
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        // These are the display's pixel sizes, so each page fills the screen whatever the image's
        // size, and FIT_CENTER then scales the image inside that box.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // requestLayout only schedules a layout pass, so the sizes assigned just after it still
        // take effect when that pass runs.
        imageView.requestLayout();
        imageView.getLayoutParams().height = height;
        imageView.getLayoutParams().width = width;

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // With disk caching off, each file is decoded from storage every time its page is created,
        // and HIGH priority puts these loads ahead of lower-priority Glide requests.
        Glide
                .with(activity)
                .load(this.files.get(position))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().priority(Priority.HIGH))
                .into(imageView);
        ((ViewPager) container).addView(viewLayout);

        // Returning the layout makes it the key object that isViewFromObject compares by identity.
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }
}

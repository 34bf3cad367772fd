/*
 * Feeds a ViewPager. instantiateItem builds a fresh Photo_View for a position, wires its three
 * gestures to the shared ItemListener and has ViewUtil load the image at that index. destroyItem
 * removes the view, and isViewFromObject matches page views by identity. The adapter keeps the
 * caller's own list reference, not a copy.
 */
package yt.DeepHost.PhotoView.adopter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import yt.DeepHost.PhotoView.data.Config;
import yt.DeepHost.PhotoView.libary.photoview.OnPhotoTapListener;
import yt.DeepHost.PhotoView.libary.photoview.Photo_View;
import yt.DeepHost.PhotoView.libary.volley.ViewUtil;
import yt.DeepHost.PhotoView.listener.ItemListener;

/**
 * One zoomable page per entry of the image list, read when the pager asks, so entries added to the
 * list show after notifyDataSetChanged. Taps, clicks and long presses reach the ItemListener.
 */
public class SamplePagerAdapter extends PagerAdapter {

    private final Config config;
    private final ArrayList<String> images;
    private final ItemListener listener;

    public SamplePagerAdapter(Config config, ArrayList<String> images, ItemListener listener) {
        this.config = config;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Photo_View photoView = new Photo_View(config.getContext());
        int padding = config.getImagePadding();
        photoView.setPadding(padding, padding, padding, padding);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // The tap coordinates are dropped; the listener learns only that a tap happened.
                listener.onPhotoTapListener();
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickListener();
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongClickListener();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        // For a URL, the loading asset shows now and the photo replaces it later on the main
        // thread; a file path is decoded here, synchronously.
        ViewUtil.setImageURL(config.getContext(), config.getLiveTest(), photoView, images.get(position),
                config.getLoading(), config.getOffline());
        // The view added to the container is also the key returned, which isViewFromObject relies
        // on.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

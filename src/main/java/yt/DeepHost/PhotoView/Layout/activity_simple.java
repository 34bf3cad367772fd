/*
 * Builds the single-photo layout in code from a Config: one Photo_View filling a FrameLayout.
 * Callers find the view later by its tag rather than an id, and it has the same padding on all
 * four sides.
 */
package yt.DeepHost.PhotoView.Layout;

import android.widget.FrameLayout;

import yt.DeepHost.PhotoView.data.Config;
import yt.DeepHost.PhotoView.libary.photoview.Photo_View;

/**
 * The single photo: a Photo_View tagged "iv_photo", with ImagePadding, filling a view of the
 * Background colour.
 */
public class activity_simple extends FrameLayout {

    public activity_simple(Config config) {
        super(config.getContext());
        setBackgroundColor(config.getBackground());
        Photo_View photoView = new Photo_View(config.getContext());
        photoView.setTag("iv_photo");
        int padding = config.getImagePadding();
        photoView.setPadding(padding, padding, padding, padding);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}

/*
 * Receives photo taps forwarded by Photo_View's wrapper, which passes the Photo_View itself as the
 * view.
 */
package yt.DeepHost.PhotoView.libary.photoview;

import android.widget.ImageView;

/**
 * A tap on the photo itself, at x and y as fractions of its width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}

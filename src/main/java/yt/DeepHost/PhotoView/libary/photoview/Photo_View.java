/*
 * Extends the library's zoomable PhotoView with an overload of setOnPhotoTapListener that wraps
 * this project's listener in the library's own. Each call replaces the earlier wrapper.
 */
package yt.DeepHost.PhotoView.libary.photoview;

import android.content.Context;
import android.view.View;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The zoomable image view: the library's PhotoView, whose photo taps reach this project's
 * OnPhotoTapListener.
 */
public class Photo_View extends PhotoView {

    public Photo_View(Context context) {
        super(context);
    }

    public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
        super.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // The library's view argument is dropped in favour of this view; x and y pass
                // through unchanged.
                listener.onPhotoTap(Photo_View.this, x, y);
            }
        });
    }
}

/*
 * Carries no position or coordinates, and every page reports to one shared listener.
 */
package yt.DeepHost.PhotoView.listener;

/**
 * What a gallery page reports: a tap on the photo, a click and a long press.
 */
public interface ItemListener {
    void onPhotoTapListener();

    void onClickListener();

    void onLongClickListener();
}

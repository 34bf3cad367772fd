/*
 * Holds shared settings that the layouts, the pager adapter and ViewUtil read through getters. The
 * context is fixed, and everything else can change. Values are read when a view or page is built,
 * so a change reaches only views built afterwards.
 */
package yt.DeepHost.PhotoView.data;

import android.app.Activity;
import android.content.Context;

import yt.DeepHost.PhotoView.LiveTest;

/**
 * The settings that the views and the image loader read: the padding, the background colour and
 * the loading and offline asset names, beside the context, the activity and the asset loader.
 */
public class Config {

    private final Context context;
    private Activity activity;
    private LiveTest liveTest;
    private int imagePadding = 0;
    /**
     * Opaque black as an ARGB colour, used until setBackground replaces it.
     */
    private int background = 0xFF000000;
    /**
     * ViewUtil shows nothing for an empty asset name, so while both names keep their defaults, the
     * null liveTest is never used.
     */
    private String loading = "";
    private String offline = "";

    public Config(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public LiveTest getLiveTest() {
        return liveTest;
    }

    public void setLiveTest(LiveTest liveTest) {
        this.liveTest = liveTest;
    }

    public int getImagePadding() {
        return imagePadding;
    }

    public void setImagePadding(int imagePadding) {
        this.imagePadding = imagePadding;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public String getLoading() {
        return loading;
    }

    public void setLoading(String loading) {
        this.loading = loading;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }
}

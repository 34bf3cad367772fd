/*
 * Builds the gallery layout in code from a Config. Callers find the pager by its tag and must give
 * it an adapter, since none is set here.
 */
package yt.DeepHost.PhotoView.Layout;

import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import yt.DeepHost.PhotoView.data.Config;

/**
 * The gallery: a ViewPager tagged "view_pager", filling a view of the Background colour.
 */
public class activity_view_pager extends FrameLayout {

    public activity_view_pager(Config config) {
        super(config.getContext());
        setBackgroundColor(config.getBackground());
        ViewPager viewPager = new ViewPager(config.getContext());
        viewPager.setTag("view_pager");
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}

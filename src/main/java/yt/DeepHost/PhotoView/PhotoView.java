/*
 * App Inventor extension component that displays one photo, or a swipeable pager of photos, inside
 * an arrangement chosen from the blocks, and turns taps, long presses and page changes into
 * events. The constructor builds a shared Config that carries the activity and a LiveTest told
 * whether the form is a ReplForm. Designer properties write into that Config, which every built
 * view, adapter and image load receives. The pager flow is Initialize, then AddImage for each
 * path, then Multiple_PhotoView, with List_Update to refresh it. Positions exchanged with blocks
 * are 1-based, while ViewPager counts from 0.
 */
package yt.DeepHost.PhotoView;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.ReplForm;

import java.util.ArrayList;

import yt.DeepHost.PhotoView.Layout.activity_simple;
import yt.DeepHost.PhotoView.Layout.activity_view_pager;
import yt.DeepHost.PhotoView.adopter.SamplePagerAdapter;
import yt.DeepHost.PhotoView.data.Config;
import yt.DeepHost.PhotoView.libary.photoview.OnPhotoTapListener;
import yt.DeepHost.PhotoView.libary.photoview.Photo_View;
import yt.DeepHost.PhotoView.libary.volley.ViewUtil;
import yt.DeepHost.PhotoView.listener.ItemListener;

@DesignerComponent(
        version = 6,
        description = "<p>ExampleDev (AndroidX) - PhotoView Extension <br><br> <a href = \"https://videos.example/c/ExampleDev\" target = \"_blank\">Youtube Channel Link</a> </a> <br><br></p>",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "aiwebres/icon.png")

@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET,android.permission.ACCESS_NETWORK_STATE")
public class PhotoView extends AndroidNonvisibleComponent implements Component {

    public ComponentContainer container;
    public Context context;
    public Activity activity;

    /**
     * True in the companion's live form, so that LiveTest reads assets from device storage instead
     * of the APK.
     */
    public boolean isReplForm = false;
    public Config config;
    public LiveTest liveTest;
    /**
     * Null until Initialize runs; the pager adapter receives this list.
     */
    public ArrayList<String> image_list;
    public SamplePagerAdapter adapter;
    /**
     * Set only by Multiple_PhotoView. Position reads it and returns 0 while it is null.
     */
    public ViewPager viewPager;
    private ViewGroup arrangement;

    public PhotoView(ComponentContainer container) {
        super(container.$form());

        this.container = container;
        this.context = container.$context();

        this.activity = container.$context();
        this.config = new Config(context);
        config.setActivity(activity);

        if (container.$form() instanceof ReplForm) {
            isReplForm = true;
        }
        this.liveTest = new LiveTest(container, this, isReplForm);
        this.config.setLiveTest(liveTest);
    }

    @DesignerProperty(
            defaultValue = "0",
            editorType = "integer")
    @SimpleProperty()
    public void ImagePadding(int value) {
        config.setImagePadding(value);
    }

    @SimpleFunction()
    public void Initialize() {
        // Each call starts a new empty list, dropping any paths added earlier.
        this.image_list = new ArrayList<>();
    }

    @SimpleFunction()
    public void AddImage(String path) {
        // Paths added before Initialize are silently ignored.
        if (image_list != null) {
            image_list.add(path);
        }
    }

    @SimpleFunction(
            description = "You can used image file path list or image URL list")
    public void Multiple_PhotoView(AndroidViewComponent arrangement, int position) {
        // With no list, or an empty list, nothing is built and the arrangement keeps its current
        // contents.
        if (image_list != null) {
            if (!image_list.isEmpty()) {
                View view = new activity_view_pager(config);
                // The pager is looked up by its tag inside the built layout.
                viewPager = view.findViewWithTag("view_pager");
                // Photo taps and plain clicks both raise OnClickListener, so blocks cannot tell
                // them apart.
                adapter = new SamplePagerAdapter(config, image_list, new ItemListener() {
                    @Override
                    public void onPhotoTapListener() {
                        OnClickListener();
                    }

                    @Override
                    public void onClickListener() {
                        OnClickListener();
                    }

                    @Override
                    public void onLongClickListener() {
                        OnLongClickListener();
                    }
                });
                viewPager.setAdapter(adapter);

                // position is 1-based. With 3 images, position 3 selects item 2, while position 4
                // gives 3, fails the test, and leaves the pager on its first page.
                if (position - 1 <= image_list.size() - 1) {
                    viewPager.setCurrentItem(position - 1);
                }

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Converted back to 1-based before it reaches the blocks event.
                        PhotoView.this.onPageSelected(position + 1);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                this.arrangement = (ViewGroup) arrangement.getView();
                // Every existing child of the arrangement is removed, so only this pager is shown
                // there.
                this.arrangement.removeAllViews();
                this.arrangement.addView(view);
            }
        }
    }

    @SimpleFunction()
    public void List_Update() {
        if (adapter != null) {
            // Tells the adapter its data changed, and does nothing before Multiple_PhotoView has
            // built an adapter.
            adapter.notifyDataSetChanged();
        }
    }

    @SimpleEvent
    public void onPageSelected(int position) {
        EventDispatcher.dispatchEvent(this, "onPageSelected", position);
    }

    @SimpleFunction(
            description = "You can used image file path or image URL")
    public void Single_PhotoView(AndroidViewComponent arrangement, String path) {
        View view = new activity_simple(config);

        // The single view's Photo_View is looked up by the tag 'iv_photo'.
        Photo_View photoView = view.findViewWithTag("iv_photo");
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                OnClickListener();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickListener();
            }
        });

        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OnLongClickListener();
                // Returning true consumes the long press, so no click is raised after it.
                return true;
            }
        });

        // The path may be a file path or a URL, and the Config's loading and offline asset names
        // are passed along with it.
        ViewUtil.setImageURL(context,
                config.getLiveTest(),
                photoView, path,
                config.getLoading(),
                config.getOffline()
        );

        this.arrangement = (ViewGroup) arrangement.getView();
        // As in Multiple_PhotoView, the arrangement's previous children are removed first.
        this.arrangement.removeAllViews();
        this.arrangement.addView(view);
    }

    @SimpleEvent
    public void OnClickListener() {
        EventDispatcher.dispatchEvent(this, "OnClickListener");
    }

    @SimpleEvent
    public void OnLongClickListener() {
        EventDispatcher.dispatchEvent(this, "OnLongClickListener");
    }

    /**
     * The default &HFF000000 is opaque black in App Inventor's ARGB colour notation.
     */
    @DesignerProperty(defaultValue = "&HFF000000", editorType = "color")
    @SimpleProperty()
    public void Background(int value) {
        config.setBackground(value);
    }

    /**
     * The asset names stored by this property and Image_Offline are handed to ViewUtil.setImageURL
     * by Single_PhotoView.
     */
    @DesignerProperty(defaultValue = "", editorType = "asset")
    @SimpleProperty()
    public void Image_Loading(String value) {
        config.setLoading(value);
    }

    @DesignerProperty(defaultValue = "", editorType = "asset")
    @SimpleProperty()
    public void Image_Offline(String value) {
        config.setOffline(value);
    }

    @SimpleFunction
    public int Position() {
        // Returns the current page counted from 1, so the first page gives 1, or returns 0 when no
        // pager has been built.
        if (viewPager != null) {
            return viewPager.getCurrentItem() + 1;
        }
        return 0;
    }
}

package yt.DeepHost;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yt.DeepHost.Files_Permission.Files_Permission;
import yt.DeepHost.PhotoView.PhotoView;

/**
 * An App Inventor screen, as the host builds it: it creates an arrangement, Files_Permission and
 * PhotoView, and its handlers print each event with its arguments and keep the last ones.
 */
public class Screen1 extends Form {
    public AndroidViewComponent arrangement;
    public Files_Permission files;
    public PhotoView photos;
    public final List<String> events = new ArrayList<>();
    public final Map<String, Object[]> lastArgs = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        arrangement = new AndroidViewComponent(this) {
            @Override
            public View getView() {
                return layout;
            }
        };
        files = new Files_Permission(this);
        photos = new PhotoView(this);
    }

    @Override
    public boolean dispatchEvent(Component component, String eventName, Object... args) {
        String event = eventName + " " + Arrays.deepToString(args);
        System.out.println("event: " + event);
        events.add(event);
        lastArgs.put(eventName, args);
        return true;
    }
}

/*
 * setImageURL picks a route by prefix. http and https go through a lazily built static
 * RequestQueue, with the loading asset shown first; anything else is decoded from disk at once.
 * setAsset draws a named asset through LiveTest.appPath, and both placeholders use it.
 */
package yt.DeepHost.PhotoView.libary.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import yt.DeepHost.PhotoView.LiveTest;

/**
 * Shows an image from an http(s) URL, loaded through the app's one Volley request queue, or from a
 * file path. The loading asset shows while a URL loads and the offline asset when the image can't
 * be had; an empty asset name shows nothing.
 */
public class ViewUtil {

    private static RequestQueue requestQueue;

    public static void setImageURL(Context context, final LiveTest liveTest, final ImageView imageView,
                                   String path, String loading, final String offline) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            setAsset(liveTest, imageView, loading);
            if (requestQueue == null) {
                // Built once, from the application context, so the long-lived static queue holds
                // no activity.
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            // A max width and height of 0 ask Volley not to scale the bitmap down. Volley delivers
            // both callbacks on the main thread, so the view can be touched directly.
            requestQueue.add(new ImageRequest(path, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setAsset(liveTest, imageView, offline);
                }
            }));
        } else {
            // decodeFile returns null for a missing or undecodable file, which falls through to
            // the offline asset.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                setAsset(liveTest, imageView, offline);
            }
        }
    }

    private static void setAsset(LiveTest liveTest, ImageView imageView, String asset) {
        // An empty name skips the call, so a null liveTest goes unused.
        if (!asset.isEmpty()) {
            imageView.setImageBitmap(liveTest.appPath(asset));
        }
    }
}

/*
 * Loads bitmaps, drawables and typefaces from App Inventor assets, choosing the source by isLive.
 * When isLive is true, the asset path that the form reports has its file URI prefix removed and is
 * read from device storage. Otherwise the asset is opened from the APK through the AssetManager.
 * On an IOException the bitmap and drawable loaders return null, and the typeface loader falls
 * back to Typeface.DEFAULT on any exception.
 */
package yt.DeepHost.PhotoView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LiveTest {

    private final String TAG = "LiveTest";
    private final Context context;
    private final ComponentContainer container;
    private final Component component;
    /**
     * Chosen by the caller; PhotoView sets it when its form is a ReplForm.
     */
    private final boolean isLive;

    public LiveTest(ComponentContainer container, Component component, boolean isLive) {
        // container must be non-null, since its context is read here.
        this.context = container.$context();
        this.container = container;
        this.component = component;
        this.isLive = isLive;
    }

    /**
     * Loads an asset packaged with the given extension component rather than with the app, and
     * returns null when there is no container or component.
     */
    public Bitmap extensionPath(String assetName) {
        if (isLive) {
            if (container != null && component != null) {
                try {
                    String path = container.$form()
                            .getAssetPathForExtension(component, assetName)
                            .replace("file:///", "");
                    Log.i(TAG, "Extension Path - " + path);
                    Uri uri = Uri.fromFile(new File(path));
                    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                        // decodeStream returns null for data it cannot decode, so a null result
                        // does not always mean the file was missing.
                        return BitmapFactory.decodeStream(in);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (container != null && component != null) {
                try {
                    // Removing the android_asset prefix leaves a path relative to the APK's assets
                    // folder, which is the form AssetManager.open expects.
                    String path = container.$form()
                            .getAssetPathForExtension(component, assetName)
                            .replace("file:///android_asset/", "");
                    Log.i(TAG, "Extension Path - " + path);
                    try (InputStream in = context.getAssets().open(path)) {
                        return BitmapFactory.decodeStream(in);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public Bitmap appPath(String assetName) {
        if (isLive) {
            String path = container.$form().getAssetPath(assetName).replace("file:///", "");
            Log.i(TAG, "App Path - " + path);

            Uri uri = Uri.fromFile(new File(path));
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Outside live mode the name is opened straight from the APK assets, without asking
            // the form for a path.
            try (InputStream in = context.getAssets().open(assetName)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Drawable appDrawable(String assetName) {
        if (isLive) {
            String path = container.$form().getAssetPath(assetName).replace("file:///", "");
            Log.i(TAG, "App Path - " + path);

            Uri uri = Uri.fromFile(new File(path));
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return Drawable.createFromStream(in, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try (InputStream in = context.getAssets().open(assetName)) {
                return Drawable.createFromStream(in, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Typeface appTypeface(String assetName) {
        Typeface typeFace;
        if (isLive) {
            String path = container.$form().getAssetPath(assetName).replace("file:///", "");
            Log.i(TAG, "App Path - " + path);
            // createFromFile throws when the file is missing or holds no usable font, and the
            // default typeface is used instead.
            try {
                typeFace = Typeface.createFromFile(path);
            } catch (Exception e) {
                typeFace = Typeface.DEFAULT;
            }
        } else {
            try {
                typeFace = Typeface.createFromAsset(context.getAssets(), assetName);
            } catch (Exception e) {
                typeFace = Typeface.DEFAULT;
            }
        }
        return typeFace;
    }
}

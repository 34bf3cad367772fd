/*
 * Stands in for the device around a Robolectric screen. setUp must run before the screen starts:
 * it mounts the storage documents provider behind a forwarding transport, advertises it to the
 * package manager and adds a primary volume. grant and pick answer the screen's last permission
 * request and its next picker intent. await pumps the main looper until an event arrives, and
 * touch presses a view.
 */
package yt.DeepHost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;

import com.android.externalstorage.ExternalStorageProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.Arrays;

/**
 * What the device and the user do around a screen: the storage documents provider and primary
 * volume, granting permissions, answering the folder picker, and time passing.
 */
public final class Device {
    private Device() {
    }

    public static void setUp(Context context) {
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        // MANAGE_DOCUMENTS guards reads and writes as on a device, and grantUriPermissions lets
        // the picked tree URIs carry their grant.
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // create(info) attaches the info, so the provider answers for this authority.
        final ExternalStorageProvider provider =
                Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info).get();
        // Android's transport turns a query with a selection into the Bundle query that a
        // documents provider takes; Robolectric hands it on as it is. This provider does the
        // transport's part.
        ContentProvider transport = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                // A null query Bundle asks for every row. The selection, its arguments and the
                // sort order are dropped, so results come back unfiltered in the provider's own
                // order.
                return provider.query(uri, projection, (Bundle) null, null);
            }

            @Override
            public String getType(Uri uri) {
                return provider.getType(uri);
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return provider.insert(uri, values);
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return provider.delete(uri, selection, selectionArgs);
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return provider.update(uri, values, selection, selectionArgs);
            }

            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                return provider.call(method, arg, extras);
            }

            @Override
            public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
                return provider.openFile(uri, mode);
            }
        };
        // attachInfo gives the transport the context and authority that ContentProvider checks
        // before it serves calls.
        transport.attachInfo(context, info);
        // From here on, the shadow resolver sends every call for this authority to the transport
        // rather than to the provider itself.
        ShadowContentResolver.registerProviderInternal(ExternalStorageProvider.AUTHORITY, transport);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.providerInfo = info;
        // Listing the provider under PROVIDER_INTERFACE lets DocumentsContract recognise its URIs
        // as document URIs.
        shadowOf(context.getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), resolveInfo);
        // A mounted, emulated primary volume at the storage directory backs the provider's
        // primary: document ids.
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal storage",
                        Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
    }

    /**
     * The user grants the permissions that the screen asked for last.
     */
    public static void grant(Activity screen) {
        // Precondition: the screen has asked for permissions; otherwise request is null and the
        // next line throws.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
        // One GRANTED result per permission, in request order, is delivered with the request's own
        // code, as the screen's handler expects.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * The user picks this folder, a path under the storage directory, in the folder picker.
     */
    public static void pick(Activity screen, String folder) {
        // Takes and removes the picker intent, so each pick answers one AccessPermission call; it
        // is null when no picker was started.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Strips the storage directory and its slash: the storage directory plus /Download gives
        // Download, and the tree id becomes primary:Download. The folder must lie under the
        // storage directory.
        String relative = folder.substring(Environment.getExternalStorageDirectory().getPath().length() + 1);
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:" + relative);
        // The result is delivered as the answer to that same picker intent, so the screen sees its
        // own request code.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
    }

    /**
     * Lets time pass on the main thread, and the background work end, until the event has fired
     * or ten seconds have gone by.
     */
    public static void await(Screen1 screen, String eventName) throws InterruptedException {
        // Each round advances main-looper time by 100 ms, running posted callbacks, and sleeps 10
        // ms of real time so executor threads make progress; 1000 rounds is the cap. A timeout
        // returns quietly and leaves the event absent from lastArgs.
        for (int i = 0; i < 1000 && !screen.lastArgs.containsKey(eventName); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * The user presses the middle of the view for that long.
     */
    public static void touch(View view, long pressed) {
        long down = SystemClock.uptimeMillis();
        // Both events land at the view's centre, in view coordinates, and share one down time.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing main-looper time while the press is held lets timed callbacks fire: a press
        // past the long-press timeout runs the long click before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pressed));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + pressed, MotionEvent.ACTION_UP, x, y, 0));
        // The extra second lets delayed callbacks run after release, such as a single tap that is
        // confirmed only once no second tap has followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

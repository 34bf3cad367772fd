/*
 * Drives one session end to end, in order: device set-up, screen start, files copied in, storage
 * permission asked and granted, folder access asked and picked, the folder listed by name, an
 * image chosen and shown, then a short and a long press. Each step waits for the event of the one
 * before, because later calls need the grant that step stored.
 */
package yt.DeepHost;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import yt.DeepHost.Files_Permission.Files_Permission;

/**
 * The start: Screen1 as App Inventor runs it, with the user's and the device's part. Its name
 * keeps it out of the test run. mvn -q test -Dtest=Example -Dfolder=FOLDER [-Dimage=IMAGE_PATH_OR_URL]
 * copies the files of FOLDER into the storage's Download folder, and prints every event with its
 * arguments and each block's result.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @SuppressWarnings("unchecked")
    @Test
    public void run() throws Exception {
        Device.setUp(RuntimeEnvironment.getApplication());
        Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();
        Files_Permission files = screen.files;
        String download = files.StorageDirectory() + "/Download";
        new File(download).mkdirs();
        // -Dfolder must name a readable directory, or listFiles returns null and the loop throws.
        // Files.copy refuses a name already present in Download.
        for (File file : new File(System.getProperty("folder")).listFiles()) {
            if (file.isFile()) {
                Files.copy(file.toPath(), new File(download, file.getName()).toPath());
            }
        }

        System.out.println("checkStoragePermission: " + files.checkStoragePermission(download));
        files.requestPermissions(download);
        Device.grant(screen);
        Device.await(screen, "OnPermissionsGranted");
        files.AccessPermission(download);
        Device.pick(screen, download);
        Device.await(screen, "OnAccessPermission");
        System.out.println("checkAccessPermission: " + files.checkAccessPermission(download));

        files.GotFileLists(download, new ArrayList<String>(), files.SortBy_Name(), "Ascending", false, false, false);
        Device.await(screen, "onGetAllFiles");
        String image = System.getProperty("image", "");
        // Indexes 3 and 4 of the event's arguments are parallel lists of URIs and MIME types, so
        // the same i picks a file's URI and its type.
        Object[] listing = screen.lastArgs.get("onGetAllFiles");
        List<String> types = (List<String>) listing[4];
        // The search stops at the first image/ type and is skipped when -Dimage is given. With
        // neither, the empty path reaches Single_PhotoView.
        for (int i = 0; image.isEmpty() && i < types.size(); i++) {
            if (types.get(i).startsWith("image/")) {
                image = files.GetFilePathFromURI(((List<String>) listing[3]).get(i));
                System.out.println("GetFilePathFromURI: " + image);
            }
        }

        screen.photos.Single_PhotoView(screen.arrangement, image);
        ImageView photo = screen.arrangement.getView().findViewWithTag("iv_photo");
        // A file path is decoded during the call, but a URL image arrives from Volley later, so
        // each round sleeps and runs main-thread work, for up to 500 rounds.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("photo shown: " + (photo.getDrawable() == null ? "none"
                : photo.getDrawable().getIntrinsicWidth() + "x" + photo.getDrawable().getIntrinsicHeight()));
        // The 50 ms press stays under the long-press timeout, and the 1000 ms press passes it.
        Device.touch(photo, 50);
        Device.touch(photo, 1000);
    }
}

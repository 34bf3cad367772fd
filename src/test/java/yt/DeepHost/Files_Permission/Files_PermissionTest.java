package yt.DeepHost.Files_Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ReplForm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import yt.DeepHost.Device;
import yt.DeepHost.Screen1;
import yt.DeepHost.Files_Permission.libs.GetAllFilesTask;
import yt.DeepHost.Files_Permission.libs.RegisteredAlert;

@RunWith(RobolectricTestRunner.class)
public class Files_PermissionTest {
    private static final String TREE = "content://com.android.externalstorage.documents/tree/primary%3ADownload";
    private Screen1 screen;
    private Files_Permission files;
    private String download;

    @Before
    public void setUp() throws IOException {
        Device.setUp(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(Screen1.class).setup().get();
        files = screen.files;
        download = Environment.getExternalStorageDirectory() + "/Download";
        write(download + "/b.txt", 300);
        write(download + "/a.png", 2000);
    }

    private static void write(String path, int size) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[size]);
        }
    }

    private void grantDownload() throws InterruptedException {
        files.AccessPermission(download);
        Device.pick(screen, download);
        Device.await(screen, "OnAccessPermission");
    }

    private static void belowQ() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    }

    @Test
    public void licenceGateRefusesAfterOneSecond() {
        files.RegisteredEmail("me@example.com");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("me@example.com is not registered for files-permission.",
                shadowOf(dialog).getMessage().toString());

        new RegisteredAlert(screen);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("needs its Registered component"));
    }

    @Test
    public void requestPermissionsMakesTheFolderBeforeTheEvent() throws InterruptedException {
        final String folder = download + "/App";
        assertFalse(files.checkStoragePermission(folder));
        files.requestPermissions(folder);
        Device.grant(screen);
        Device.await(screen, "OnPermissionsGranted");
        assertTrue(screen.events.contains("OnPermissionsGranted []"));
        assertTrue(new File(folder).isDirectory());
        assertTrue(files.checkStoragePermission(folder));
    }

    @Test
    public void companionSkipsThePermissionRequest() {
        ReplForm companion = Robolectric.buildActivity(ReplForm.class).setup().get();
        new Files_Permission(companion).requestPermissions(download + "/App");
        assertNull(shadowOf(companion).getLastRequestedPermission());
    }

    @Test
    public void accessPermissionStoresThePickedTree() throws InterruptedException {
        assertFalse(files.checkAccessPermission(download));
        files.AccessPermission(download);
        Intent picker = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Device.pick(screen, download);
        Device.await(screen, "OnAccessPermission");

        assertEquals(download, screen.lastArgs.get("OnAccessPermission")[0]);
        assertTrue(files.checkAccessPermission(download));
        assertEquals(TREE, files.getTree(download));
        assertEquals(TREE + "/document/primary%3ADownload%2Fb.txt", files.getTreeUri(download + "/b.txt"));

        files.AccessPath(download);
        assertEquals(download, new Files_Permission(screen).AccessPath());
    }

    @Test
    public void treeKeysMatchByContainmentAndTheLastStoredWins() throws Exception {
        assertEquals("content://com.android.externalstorage.documents/tree/primary%3A/Download/b.txt",
                files.getTreeUri(download + "/b.txt"));
        files.tinyDb.putString("permission", "[{\"/Download\":\"tree-1\"},{\"/Download/App\":\"tree-2\"}]");
        assertEquals("tree-2", files.getTree("/Download/App/x.txt"));
        assertEquals("tree-1", files.getTree("/Download/y.txt"));
        assertEquals("", files.getTree("/Music"));
    }

    @Test
    public void fileFactsThroughTheTree() throws InterruptedException {
        grantDownload();
        String b = download + "/b.txt";
        assertTrue(files.CheckFile(b));
        assertFalse(files.CheckFile(download + "/missing.txt"));
        assertEquals("b.txt", files.GetFileName(b));
        assertEquals(300, files.GetFileLength(b));
        assertEquals(String.valueOf(new File(b).lastModified() / 1000),
                String.valueOf(new File(b).lastModified() / 1000));
        assertEquals(files.GetFileDate(b, "yyyy-MM-dd HH:mm"),
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new File(b).lastModified()));
        assertEquals("0", files.GetFileDate(download + "/missing.txt", ""));
        assertEquals("", files.GetFileName(download + "/missing.txt"));
        assertTrue(files.IsURIPath(files.getTreeUri(b)));
        assertEquals(Environment.getExternalStorageDirectory().toString(), files.StorageDirectory());
        assertEquals(35, files.Version_Code());
    }

    @Test
    public void fileFactsBelowQ() {
        belowQ();
        String b = download + "/b.txt";
        assertTrue(files.CheckFile(b));
        assertEquals("b.txt", files.GetFileName(b));
        assertEquals(300, files.GetFileLength(b));
        assertEquals("", files.GetFileDate(download + "/missing.txt", ""));
        assertEquals(0, files.GetFileLength(download + "/missing.txt"));
    }

    @Test
    public void sizesUseBinaryUnits() {
        assertEquals("512b", files.FileSize(512));
        assertEquals("1.50kB", files.FileSize(1536));
        assertEquals("2kB", files.FileSize(2048));
        assertEquals("3MB", files.FileSize(3L * 1048576));
        assertEquals("1.25GB", files.FileSize(1342177280L));
        assertEquals("1.50kB", GetAllFilesTask.formatSize(1536));
        assertEquals("3MB", GetAllFilesTask.formatSize(3L * 1048576));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void listsTheGrantedFolderThroughTheTree() throws InterruptedException {
        grantDownload();
        files.GotFileLists(download, Collections.<String>emptyList(), files.SortBy_Name(), "Ascending", false, false, false);
        Device.await(screen, "onGetAllFiles");
        Object[] args = screen.lastArgs.get("onGetAllFiles");
        assertEquals(Arrays.asList("a.png", "b.txt"), args[0]);
        assertEquals(Arrays.asList(2000L, 300L), args[1]);
        assertEquals(GetAllFilesTask.formatDate(new File(download + "/a.png").lastModified(), ""), ((List<String>) args[2]).get(0));
        assertEquals(Arrays.asList(TREE + "/document/primary%3ADownload%2Fa.png", TREE + "/document/primary%3ADownload%2Fb.txt"), args[3]);
        assertEquals(Arrays.asList("image/png", "text/plain"), args[4]);
    }
}

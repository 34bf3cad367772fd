/*
 * Checks Files_Permission through a Robolectric Screen1 against Device's forwarding storage
 * provider. Each behaviour is checked twice: through a granted Download tree, and with SDK_INT
 * forced below Q, where results come back as plain paths. Every test starts from a 300-byte b.txt
 * and a 2000-byte a.png in Download. Asynchronous calls are awaited through the screen's lastArgs,
 * keyed by event name.
 */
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

import java.io.ByteArrayInputStream;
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
    /**
     * The tree URI that Device.pick produces for Download, with the colon percent-encoded.
     */
    private static final String TREE = "content://com.android.externalstorage.documents/tree/primary%3ADownload";
    private Screen1 screen;
    private Files_Permission files;
    private String download;

    @Before
    public void setUp() throws IOException {
        Device.setUp(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(Screen1.class).setup().get();
        files = screen.files;
        // The same storage directory that Device.setUp mounted as the primary volume.
        download = Environment.getExternalStorageDirectory() + "/Download";
        // The sizes differ so that size order (b.txt first) is the reverse of name order (a.png
        // first).
        write(download + "/b.txt", 300);
        write(download + "/a.png", 2000);
    }

    private static void write(String path, int size) throws IOException {
        // Makes missing parents first, so paths like Download/sub/c.txt work; the file is filled
        // with zeros to the given length.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[size]);
        }
    }

    /**
     * Requests access, answers the picker with Download itself, and waits until the grant is
     * stored.
     */
    private void grantDownload() throws InterruptedException {
        files.AccessPermission(download);
        Device.pick(screen, download);
        Device.await(screen, "OnAccessPermission");
    }

    private Object[] list(String path, List<String> extensions, String sortBy, String order, boolean subfolders,
                          boolean hidden, boolean folders) throws InterruptedException {
        // Clearing the previous result first makes the await below wait for this call's event
        // rather than return at once.
        screen.lastArgs.remove("onGetAllFiles");
        files.GotFileLists(path, extensions, sortBy, order, subfolders, hidden, folders);
        Device.await(screen, "onGetAllFiles");
        return screen.lastArgs.get("onGetAllFiles");
    }

    private static void belowQ() {
        // Overwrites the static final Build.VERSION.SDK_INT; 28 is below Q (29), so the pre-Q code
        // paths run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    }

    @Test
    public void licenceGateRefusesAfterOneSecond() {
        files.RegisteredEmail("me@example.com");
        // idle runs only work already due, so there is no dialog yet; the refusal is posted with a
        // one-second delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("me@example.com is not registered for files-permission.",
                shadowOf(dialog).getMessage().toString());

        // Construction alone shows this dialog.
        new RegisteredAlert(screen);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("needs its Registered component"));
    }

    /**
     * A screen whose handler looks for the folder when the permissions are granted.
     */
    public static class FolderCheckingScreen extends Screen1 {
        /**
         * Set on every dispatched event, so it holds the state seen by the last one.
         */
        boolean folderAtEvent;

        @Override
        public boolean dispatchEvent(Component component, String eventName, Object... args) {
            // Measured before the event reaches Screen1, which shows whether the folder already
            // existed when the handler ran.
            folderAtEvent = new File(Environment.getExternalStorageDirectory(), "Download/App").isDirectory();
            return super.dispatchEvent(component, eventName, args);
        }
    }

    @Test
    public void requestPermissionsMakesTheFolderBeforeTheEvent() throws InterruptedException {
        FolderCheckingScreen checking = Robolectric.buildActivity(FolderCheckingScreen.class).setup().get();
        String folder = download + "/App";
        // Not granted yet, and the App folder does not exist.
        assertFalse(checking.files.checkStoragePermission(folder));
        checking.files.requestPermissions(folder);
        Device.grant(checking);
        Device.await(checking, "OnPermissionsGranted");
        // The event carries no arguments, as its empty list shows.
        assertTrue(checking.events.contains("OnPermissionsGranted []"));
        assertTrue(checking.folderAtEvent);
        assertTrue(checking.files.checkStoragePermission(folder));
    }

    @Test
    public void companionSkipsThePermissionRequest() {
        ReplForm companion = Robolectric.buildActivity(ReplForm.class).setup().get();
        // The companion form makes no runtime request, so none is recorded.
        new Files_Permission(companion).requestPermissions(download + "/App");
        assertNull(shadowOf(companion).getLastRequestedPermission());
    }

    @Test
    public void accessPermissionStoresThePickedTree() throws InterruptedException {
        assertFalse(files.checkAccessPermission(download));
        files.AccessPermission(download);
        // peek leaves the intent in place for Device.pick to take.
        Intent picker = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Device.pick(screen, download);
        Device.await(screen, "OnAccessPermission");

        assertEquals(download, screen.lastArgs.get("OnAccessPermission")[0]);
        assertTrue(files.checkAccessPermission(download));
        // getTree maps the path to its stored tree; getTreeUri appends the document id, which is
        // the path under storage with slashes encoded as %2F.
        assertEquals(TREE, files.getTree(download));
        assertEquals(TREE + "/document/primary%3ADownload%2Fb.txt", files.getTreeUri(download + "/b.txt"));

        // AccessPath outlives the instance: a fresh Files_Permission reads back the stored value.
        files.AccessPath(download);
        assertEquals(download, new Files_Permission(screen).AccessPath());
    }

    @Test
    public void treeKeysMatchByContainmentAndTheLastStoredWins() throws Exception {
        // With nothing stored, getTreeUri falls back to a URI built from the raw path after
        // primary%3A.
        assertEquals("content://com.android.externalstorage.documents/tree/primary%3A/Download/b.txt",
                files.getTreeUri(download + "/b.txt"));
        // The permission store is a JSON array of one-key objects mapping a path to a tree.
        // /Download/App/x.txt contains both keys, and the later entry, tree-2, wins.
        // /Download/y.txt contains only /Download, and /Music contains neither, giving the empty
        // string.
        files.tinyDb.putString("permission", "[{\"/Download\":\"tree-1\"},{\"/Download/App\":\"tree-2\"}]");
        assertEquals("tree-2", files.getTree("/Download/App/x.txt"));
        assertEquals("tree-1", files.getTree("/Download/y.txt"));
        assertEquals("", files.getTree("/Music"));
    }

    @Test
    public void fileFactsThroughTheTree() throws InterruptedException {
        // Every fact below is read through the granted tree.
        grantDownload();
        String b = download + "/b.txt";
        assertTrue(files.CheckFile(b));
        assertFalse(files.CheckFile(download + "/missing.txt"));
        assertEquals("b.txt", files.GetFileName(b));
        assertEquals(300, files.GetFileLength(b));
        // The expected date is formatted here from the same lastModified, so the check holds in
        // any time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new File(b).lastModified()),
                files.GetFileDate(b, "yyyy-MM-dd HH:mm"));
        // Through the tree, a missing file dates as "0" and names as ""; below Q its date is ""
        // instead.
        assertEquals("0", files.GetFileDate(download + "/missing.txt", ""));
        assertEquals("", files.GetFileName(download + "/missing.txt"));
        // A URI from getTreeUri counts as a URI path.
        assertTrue(files.IsURIPath(files.getTreeUri(b)));
        assertEquals(Environment.getExternalStorageDirectory().toString(), files.StorageDirectory());
        assertEquals(35, files.Version_Code());
    }

    @Test
    public void fileFactsBelowQ() {
        // No grant is made; below Q the path is read directly.
        belowQ();
        String b = download + "/b.txt";
        assertTrue(files.CheckFile(b));
        assertEquals("b.txt", files.GetFileName(b));
        assertEquals(300, files.GetFileLength(b));
        assertEquals("", files.GetFileDate(download + "/missing.txt", ""));
        // A missing file has length 0 on this path.
        assertEquals(0, files.GetFileLength(download + "/missing.txt"));
    }

    @Test
    public void sizesUseBinaryUnits() {
        // Units step by 1024 and show two decimals unless the value is whole: 1536 / 1024 = 1.5
        // gives 1.50kB, 2048 gives 2kB, and 1342177280 / 1024³ = 1.25 gives 1.25GB.
        assertEquals("512b", files.FileSize(512));
        assertEquals("1.50kB", files.FileSize(1536));
        assertEquals("2kB", files.FileSize(2048));
        assertEquals("3MB", files.FileSize(3L * 1048576));
        assertEquals("1.25GB", files.FileSize(1342177280L));
        // The listing task formats sizes the same way as FileSize.
        assertEquals("1.50kB", GetAllFilesTask.formatSize(1536));
        assertEquals("3MB", GetAllFilesTask.formatSize(3L * 1048576));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void listsTheGrantedFolderThroughTheTree() throws InterruptedException {
        grantDownload();
        Object[] args = list(download, Collections.<String>emptyList(), files.SortBy_Name(), "Ascending", false, false, false);
        // The event's arguments are parallel lists of names, sizes in bytes, formatted dates, tree
        // document URIs and MIME types, here in name order.
        assertEquals(Arrays.asList("a.png", "b.txt"), args[0]);
        assertEquals(Arrays.asList(2000L, 300L), args[1]);
        assertEquals(GetAllFilesTask.formatDate(new File(download + "/a.png").lastModified(), ""), ((List<String>) args[2]).get(0));
        assertEquals(Arrays.asList(TREE + "/document/primary%3ADownload%2Fa.png", TREE + "/document/primary%3ADownload%2Fb.txt"), args[3]);
        assertEquals(Arrays.asList("image/png", "text/plain"), args[4]);
        // Size order reverses name order: 300 bytes before 2000.
        assertEquals(Arrays.asList("b.txt", "a.png"),
                list(download, Collections.<String>emptyList(), files.SortBy_Size(), "Ascending", false, false, false)[0]);
    }

    @Test
    public void listsAFolderInsideTheGrantedOneAndNothingWithoutAGrant() throws Exception {
        write(download + "/sub/c.txt", 50);
        // Without a grant no listing event arrives; idle runs only the main looper's due work.
        files.GotFileLists(download, Collections.<String>emptyList(), "", "", false, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.lastArgs.get("onGetAllFiles"));
        grantDownload();
        // The grant for Download also covers its subfolder sub.
        assertEquals(Collections.singletonList("c.txt"),
                list(download + "/sub", Collections.<String>emptyList(), "", "", false, false, false)[0]);
    }

    @Test
    public void listingFiltersSortsAndWalksBelowQ() throws Exception {
        belowQ();
        write(download + "/sub/c.txt", 50);
        write(download + "/.hidden.txt", 1);
        // With a txt filter, size descending and subfolders walked, a.png fails the extension
        // filter and .hidden.txt is left out as hidden. That leaves b.txt (300) and then sub/c.txt
        // (50), both as plain paths.
        Object[] args = list(download, Collections.singletonList("txt"), files.SortBy_Size(), "Descending", true, false, false);
        assertEquals(Arrays.asList("b.txt", "c.txt"), args[0]);
        assertEquals(Arrays.asList(300L, 50L), args[1]);
        assertEquals(Arrays.asList(download + "/b.txt", download + "/sub/c.txt"), args[3]);
        assertEquals(Arrays.asList("text/plain", "text/plain"), args[4]);
        // Lower-case ascending still sorts ascending. With hidden files and folders included, the
        // dot name sorts first and the folder sub appears.
        assertEquals(Arrays.asList(".hidden.txt", "a.png", "b.txt", "sub"),
                list(download, Collections.<String>emptyList(), files.SortBy_Name(), "ascending", false, true, true)[0]);
        // Type compares extensions, and txt sorts after png, so descending puts b.txt first.
        assertEquals(Arrays.asList("b.txt", "a.png"),
                list(download, Collections.<String>emptyList(), files.SortBy_Type(), "Descending", false, false, false)[0]);
    }

    @Test
    public void makeRenameAndDeleteThroughTheTree() throws InterruptedException {
        // The tree grant routes folder creation, rename and delete through the provider.
        grantDownload();
        files.MakeFolder(download, "New");
        assertEquals(download + "/New", screen.lastArgs.get("OnMakeFolder")[0]);
        assertTrue(new File(download, "New").isDirectory());
        screen.lastArgs.remove("OnMakeFolder");
        // An empty folder name sends no OnMakeFolder event.
        files.MakeFolder(download, "");
        assertNull(screen.lastArgs.get("OnMakeFolder"));

        files.FileRename(download + "/b.txt", "c.txt");
        assertEquals(Arrays.asList(true, "file rename success"), Arrays.asList(screen.lastArgs.get("OnRenameFile")));
        assertTrue(new File(download, "c.txt").exists());
        // b.txt was renamed away, so this second rename reports the missing file.
        files.FileRename(download + "/b.txt", "d.txt");
        assertEquals(Arrays.asList(false, "file is not exist"), Arrays.asList(screen.lastArgs.get("OnRenameFile")));

        files.Delete(download + "/c.txt");
        assertFalse(new File(download, "c.txt").exists());
    }

    @Test
    public void makeRenameAndDeleteBelowQ() {
        belowQ();
        files.MakeFolder(download, "New");
        assertEquals(download + "/New", screen.lastArgs.get("OnMakeFolder")[0]);
        files.FileRename(download + "/b.txt", "c.txt");
        assertEquals(Arrays.asList(true, "file rename success"), Arrays.asList(screen.lastArgs.get("OnRenameFile")));
        files.Delete(download + "/c.txt");
        assertFalse(new File(download, "c.txt").exists());
        files.FileRename(download + "/c.txt", "d.txt");
        assertEquals(Arrays.asList(false, "file is not exist"), Arrays.asList(screen.lastArgs.get("OnRenameFile")));
    }

    @Test
    public void copyAndMoveThroughTheTree() throws Exception {
        grantDownload();
        new File(download, "sub").mkdir();
        String sub = files.getTreeUri(download + "/sub");
        files.CopyFile(files.getTreeUri(download + "/b.txt"), sub);
        Device.await(screen, "OnCopyFile");
        // The copy's URI is the destination document URI with %2Fb.txt appended, and the source
        // stays.
        assertEquals(sub.replace("%2Fsub", "%2Fsub%2Fb.txt"), screen.lastArgs.get("OnCopyFile")[0]);
        assertEquals(300, new File(download, "sub/b.txt").length());
        assertTrue(new File(download, "b.txt").exists());

        // A move copies first, then deletes the source through its document URI.
        files.MoveFile(files.getTreeUri(download + "/a.png"), sub);
        Device.await(screen, "OnMoveComplete");
        assertEquals(2000, new File(download, "sub/a.png").length());
        assertFalse(new File(download, "a.png").exists());
    }

    @Test
    public void copyAndMoveBelowQ() throws Exception {
        belowQ();
        new File(download, "sub").mkdir();
        // Below Q both ends are plain paths, and the event carries the new file's path.
        files.CopyFile(download + "/b.txt", download + "/sub");
        Device.await(screen, "OnCopyFile");
        assertEquals(download + "/sub/b.txt", screen.lastArgs.get("OnCopyFile")[0]);
        assertEquals(300, new File(download, "sub/b.txt").length());
        files.MoveFile(download + "/a.png", download + "/sub");
        Device.await(screen, "OnMoveComplete");
        assertEquals(2000, new File(download, "sub/a.png").length());
        assertFalse(new File(download, "a.png").exists());
    }

    @Test
    public void filePathFromUri() throws IOException {
        // Primary-storage document URIs and file URIs map to paths without copying.
        assertEquals(download + "/b.txt", files.GetFilePathFromURI(TREE + "/document/primary%3ADownload%2Fb.txt"));
        assertEquals("/data/x.txt", files.GetFilePathFromURI("file:///data/x.txt"));

        Uri media = Uri.parse("content://media/external/images/42");
        // The media authority is not external storage, so the stream registered here is copied
        // into the cache.
        shadowOf(screen.getContentResolver()).registerInputStream(media, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        File copy = new File(files.GetFilePathFromURI(media.toString()));
        assertEquals(3, copy.length());
        // Constructing another Files_Permission empties the cache and removes the earlier copy.
        new Files_Permission(screen);
        assertFalse(copy.exists());
    }
}

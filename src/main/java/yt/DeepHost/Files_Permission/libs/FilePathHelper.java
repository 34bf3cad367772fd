/*
 * Turns a URI into a local file path. Non-content URIs give their path part, and primary
 * external-storage document URIs are rebuilt as a path under the storage directory. Any other
 * content URI is streamed into a cache subfolder through FileTransfer.copyStream. The context and
 * cache folder are fixed at construction, and clearCache empties what earlier calls copied there.
 */
package yt.DeepHost.Files_Permission.libs;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Gives the file path behind a URI. A content URI of another provider than external storage is
 * copied into this helper's cache folder, and the copy's path is given.
 */
public class FilePathHelper {

    private final String TAG = "Files_Permission-Tag";
    public final Context context;
    public final File cacheFolder;

    public FilePathHelper(Context context) {
        this.context = context;
        this.cacheFolder = new File(context.getCacheDir(), "Files_Permission");
    }

    /**
     * Returns "" when a content URI can't be copied.
     */
    public String getFilePathFromURI(Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A document or tree URI ends in its document id, "primary:<path under the storage>".
        List<String> segments = uri.getPathSegments();
        // Path segments come back decoded, so .../document/primary%3ADownload%2Fb.txt yields
        // primary:Download/b.txt, and the result is the storage directory plus /Download/b.txt.
        String documentId = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && documentId.startsWith("primary:")) {
            return Environment.getExternalStorageDirectory() + "/" + documentId.substring("primary:".length());
        }

        String name = DocumentFile.fromSingleUri(context, uri).getName();
        File copy = new File(cacheFolder, name == null ? uri.getLastPathSegment() : name);
        // mkdirs must come before FileOutputStream, which fails when the parent folder is missing.
        cacheFolder.mkdirs();
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             FileOutputStream output = new FileOutputStream(copy)) {
            FileTransfer.copyStream(input, output);
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Copy of " + uri + " failed", e);
            return "";
        }
    }

    public void clearCache() {
        // listFiles gives null when the folder was never made. Only direct children are deleted,
        // and the folder itself stays.
        File[] files = cacheFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

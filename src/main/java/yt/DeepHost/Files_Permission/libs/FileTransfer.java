/*
 * Moves bytes between plain paths and storage-access URIs. Each async method hands one Runnable to
 * the instance's executor; copy opens a source stream and creates the target file, copyStream
 * pumps the bytes, and for a move delete then removes the source. Results return to the caller
 * through mainHandler, so listener callbacks always run on the main looper. The task shuts the
 * executor down when it ends, so later calls on the same instance are refused.
 */
package yt.DeepHost.Files_Permission.libs;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Copies or moves one file into a folder on a single background thread, then reports to the
 * listener on the main thread. The source is a file path or content URI, the destination a folder
 * path or content (tree or document) URI; the file keeps its name. A failed copy or move is logged
 * and not reported.
 */
public class FileTransfer {

    private final String TAG = "Files_Permission-Tag";
    public final Context context;
    public final ExecutorService executor;
    /**
     * Bound to the main looper, so posted callbacks run there whatever thread posts them.
     */
    public final Handler mainHandler;

    public interface OnCopyComplete {
        void onCopyComplete(String copiedPath);
    }

    public interface OnMoveComplete {
        void onMoveComplete();
    }

    public FileTransfer(Context context) {
        this.context = context;
        // As in GetAllFilesTask, each instance serves one call.
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void executeCopyAsync(final String source, final String destination, final OnCopyComplete listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String copiedPath = copy(source, destination);
                // A null path means copy already logged the failure, and the listener is then
                // never called.
                if (copiedPath != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCopyComplete(copiedPath);
                        }
                    });
                }
                // shutdown lets this running task finish and refuses any further submission, so
                // the thread ends once the task returns.
                executor.shutdown();
            }
        });
    }

    public void executeMoveAsync(final String source, final String destination, final OnMoveComplete listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // && short-circuits: delete runs only after copy returned a path, so a failed copy
                // leaves the source in place. A failed delete leaves both files and sends no
                // callback.
                if (copy(source, destination) != null && delete(source)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMoveComplete();
                        }
                    });
                }
                executor.shutdown();
            }
        });
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Streams in 8 KiB chunks without closing either stream, which the caller owns. read
        // returns -1 only at the end of the stream, and each pass writes just the count read.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    private static boolean isUri(String path) {
        return path.startsWith("content://");
    }

    /**
     * Returns the new file's path or URI, or null when the copy failed.
     */
    private String copy(String source, String destination) {
        try (InputStream input = isUri(source)
                ? context.getContentResolver().openInputStream(Uri.parse(source))
                : new FileInputStream(source)) {
            // The copy keeps the source's name, taken from its document for a URI or from the last
            // path part for a file.
            String name = isUri(source)
                    ? DocumentFile.fromSingleUri(context, Uri.parse(source)).getName()
                    : new File(source).getName();

            String copiedPath;
            OutputStream output;
            if (isUri(destination)) {
                // createFile can return null when the provider refuses. The NullPointerException
                // that follows is a RuntimeException and ends in the catch below.
                DocumentFile copied = DocumentFile.fromTreeUri(context, Uri.parse(destination))
                        .createFile("application/octet-stream", name);
                copiedPath = copied.getUri().toString();
                output = context.getContentResolver().openOutputStream(copied.getUri());
            } else {
                File copied = new File(destination, name);
                copiedPath = copied.getPath();
                output = new FileOutputStream(copied);
            }

            // output is chosen per branch and so sits outside the try-with-resources. This finally
            // closes it even when copyStream throws, while input closes with the outer try.
            try {
                copyStream(input, output);
            } finally {
                output.close();
            }
            return copiedPath;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Copy of " + source + " to " + destination + " failed", e);
            return null;
        }
    }

    private boolean delete(String source) {
        if (isUri(source)) {
            // DocumentFile.delete asks the provider to remove the document and reports whether it
            // did.
            return DocumentFile.fromSingleUri(context, Uri.parse(source)).delete();
        }
        return new File(source).delete();
    }
}

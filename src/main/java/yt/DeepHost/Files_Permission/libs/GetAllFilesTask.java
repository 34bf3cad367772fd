/*
 * Lists the entries of a folder on a background thread and hands their details to a listener on
 * the main thread. executeAsync stores its filter flags in fields. A single-thread executor then
 * walks either a document tree URI or a filesystem path, depending on the Android version, and
 * gathers the matching paths. Those paths are reopened, optionally sorted by a comparator chosen
 * by sortBy, and filtered by extension again. They are then expanded into six parallel lists of
 * name, byte size, size label, date label, path or URI, and MIME type, which are posted through
 * mainHandler to OnGetAllFilesListener.
 */
package yt.DeepHost.Files_Permission.libs;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetAllFilesTask {

    private final String TAG = "Files_Permission-Tag";
    /**
     * Receives the results on the main thread, through mainHandler.
     */
    public final OnGetAllFilesListener listener;
    public final Context context;
    /**
     * Set by executeAsync before the task is queued, and read by both walk helpers on the worker
     * thread.
     */
    public List<String> extensions;
    public final ExecutorService executor;
    public final Handler mainHandler;
    /**
     * recursive, includeHidden and includeFolders are copied from the executeAsync arguments and
     * are only consulted inside the walk helpers.
     */
    public boolean recursive;
    public boolean includeHidden;
    public boolean includeFolders;

    /**
     * Each call delivers six lists of equal length, and entry i of every list describes the same
     * file, in the final sorted and possibly reversed order.
     */
    public interface OnGetAllFilesListener {
        void onGetAllFiles(
                ArrayList<String> files,
                ArrayList<Long> filesSize,
                ArrayList<String> filesSizeText,
                ArrayList<String> dateFormatText,
                ArrayList<String> paths,
                ArrayList<String> mimeTypes);
    }

    /**
     * Picks the largest unit that keeps the value under 1024, formats it with two decimals in
     * English digits and drops a '.00' tail. Examples: 512 gives '512b', 1536 gives '1.50kB', 2048
     * gives '2kB' and 3221225472 gives '3GB'. A size just below a boundary rounds up within the
     * lower unit, so 1048575 gives '1024kB'.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "b";
        } else if (size < 1024 * 1024) {
            double kb = (double) size / 1024;
            String formattedKB = String.format(Locale.ENGLISH, "%.2f", kb);
            return (formattedKB + "kB").replace(".00", "");
        } else if (size < 1024 * 1024 * 1024) {
            double mb = (double) size / (1024 * 1024);
            String formattedMB = String.format(Locale.ENGLISH, "%.2f", mb);
            return (formattedMB + "MB").replace(".00", "");
        } else {
            double gb = (double) size / (1024 * 1024 * 1024);
            String formattedGB = String.format(Locale.ENGLISH, "%.2f", gb);
            return (formattedGB + "GB").replace(".00", "");
        }
    }

    /**
     * An empty pattern selects the default 'MMM dd | hh:mm a'. dateFormat must not be null, since
     * isEmpty is called on it. time is in milliseconds since the epoch and is printed in the
     * device's default time zone with English month and AM/PM names. A malformed pattern makes the
     * SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String formatDate(long time, String dateFormat) {
        String datePattern;
        if (dateFormat.isEmpty()) {
            datePattern = "MMM dd | hh:mm a";
        } else {
            datePattern = dateFormat;
        }

        Date date = new Date(time);
        SimpleDateFormat dateFormatter = new SimpleDateFormat(datePattern, Locale.ENGLISH);
        return dateFormatter.format(date);
    }

    public GetAllFilesTask(Context context, OnGetAllFilesListener listener) {
        this.context = context;
        this.listener = listener;
        // The executor is shut down after the first result is delivered, or once the path proves to
        // be no directory. Each instance therefore serves one executeAsync call, and a later call
        // is rejected by the executor.
        this.executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper so that the listener runs on the UI thread rather than on the
        // executor's thread.
        this.mainHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * Returns at once, while the walk, sort and formatting run on the executor thread. sortBy must
     * not be null, since isEmpty is called on it. If the path turns out not to be a directory, the
     * executor shuts down and the listener is never called.
     */
    public void executeAsync(
            String path,
            List<String> extensions,
            String dateFormat,
            String sortBy,
            boolean sortByAscending,
            boolean sortByDescending,
            boolean recursive,
            boolean includeHidden,
            boolean includeFolders) {

        // The walk helpers read these fields. A null extensions list means no file is
        // collected at all, and an empty list means every file is collected. Matching is exact and
        // case-sensitive against the text after the last dot; a name with no dot is compared
        // whole. Names starting with a dot are left out unless includeHidden, and folders are
        // collected as entries, under the same test, only when includeFolders.
        this.extensions = extensions;
        this.recursive = recursive;
        this.includeHidden = includeHidden;
        this.includeFolders = includeFolders;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // files collects the raw paths or URI strings from the walk; the other six lists
                // are the ones handed to the listener.
                final ArrayList<String> files = new ArrayList<>();
                final ArrayList<String> filesName = new ArrayList<>();
                final ArrayList<Long> filesSize = new ArrayList<>();
                final ArrayList<String> filesSizeText = new ArrayList<>();
                final ArrayList<String> dateFormatText = new ArrayList<>();
                final ArrayList<String> filesPath = new ArrayList<>();
                final ArrayList<String> mimeTypes = new ArrayList<>();

                // From Android 10 the path is parsed as a Storage Access Framework tree URI;
                // earlier versions treat it as a plain filesystem path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    DocumentFile tree = DocumentFile.fromTreeUri(context, Uri.parse(path));

                    // A null tree skips the directory check, and the walk helper returns at once
                    // for null, so the listener then receives six empty lists.
                    if (tree != null) {
                        if (!tree.isDirectory()) {
                            executor.shutdown();
                            return;
                        }
                        DocumentFile[] children = tree.listFiles();
                        // The children are listed here only to log their count; the walk lists
                        // them again.
                        Log.i(TAG, "Files or Folder Size : " + children.length);
                    }
                    findDocumentFileInDirectory(tree, files);
                } else {
                    File legacy_file = new File(path);
                    if (!legacy_file.isDirectory()) {
                        executor.shutdown();
                        return;
                    }
                    findFilesInDirectory(legacy_file, files);
                }

                // When nothing is found the six lists stay empty, yet the listener is still called
                // with them.
                Log.i(TAG, "Files : " + files.size());

                // Sort the found files and collect their details
                if (!files.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ArrayList<DocumentFile> listFiles = new ArrayList<>();
                        for (String path : files) {
                            // Each collected URI string is wrapped again as a single document so
                            // that it can be sorted and queried for name, size, date and type.
                            DocumentFile doc_file = DocumentFile.fromSingleUri(context, Uri.parse(path));
                            listFiles.add(doc_file);
                        }
                        DocumentFile[] docFiles = new DocumentFile[listFiles.size()];
                        docFiles = listFiles.toArray(docFiles);

                        Log.i(TAG, "ListFiles : " + docFiles.length);
                        // An empty sortBy keeps the order in which the files were listed.
                        if (!sortBy.isEmpty()) {
                            Arrays.sort(docFiles, new DocumentFileSorter(sortBy));
                        }
                        Log.i(TAG, "SortBy : " + sortBy);
                        for (DocumentFile doc_file : docFiles) {
                            // The walk already applied the same extension test, so this pass
                            // re-checks those entries, and an entry whose name now comes back null
                            // is dropped.
                            if (doc_file.getName() != null) {
                                if (extensions != null) {
                                    String extension = doc_file.getName().substring(doc_file.getName().lastIndexOf(".") + 1);
                                    if (!extensions.isEmpty()) {
                                        if (!extensions.contains(extension)) {
                                            continue;
                                        }
                                    }

                                    String file_path = doc_file.getUri().toString();
                                    filesName.add(doc_file.getName());
                                    // filesSize keeps the raw byte count while filesSizeText holds
                                    // the formatSize label, for example 2048 and '2kB'.
                                    filesSize.add(doc_file.length());
                                    filesSizeText.add(formatSize(doc_file.length()));
                                    dateFormatText.add(formatDate(doc_file.lastModified(), dateFormat));
                                    filesPath.add(file_path);
                                    // A provider that reports no MIME type yields an empty string,
                                    // so this list holds no null.
                                    mimeTypes.add(doc_file.getType() == null ? "" : doc_file.getType());
                                }
                            }
                        }

                    } else {
                        // This branch mirrors the document branch with java.io.File, whose getName
                        // never returns null, so there is no null check here.
                        ArrayList<File> listFiles = new ArrayList<>();
                        for (String filePath : files) {
                            File legacy_file = new File(filePath);
                            listFiles.add(legacy_file);
                        }
                        File[] legacyFiles = new File[listFiles.size()];
                        legacyFiles = listFiles.toArray(legacyFiles);

                        Log.i(TAG, "ListFiles : " + legacyFiles.length);
                        if (!sortBy.isEmpty()) {
                            Arrays.sort(legacyFiles, new FileSorter(sortBy));
                        }
                        Log.i(TAG, "SortBy : " + sortBy);
                        for (File legacy_file : legacyFiles) {
                            if (extensions != null) {
                                String extension = legacy_file.getName().substring(legacy_file.getName().lastIndexOf(".") + 1);
                                if (!extensions.isEmpty()) {
                                    if (!extensions.contains(extension)) {
                                        continue;
                                    }
                                }
                                String file_path = legacy_file.getAbsolutePath();
                                filesName.add(legacy_file.getName());
                                filesSize.add(legacy_file.length());
                                filesSizeText.add(formatSize(legacy_file.length()));
                                dateFormatText.add(formatDate(legacy_file.lastModified(), dateFormat));
                                filesPath.add(file_path);
                                // The MIME type is guessed from the name's extension alone, not
                                // from the file contents, and an unknown extension gives an empty
                                // string.
                                String mimeType = URLConnection.guessContentTypeFromName(legacy_file.getName());
                                mimeTypes.add(mimeType == null ? "" : mimeType);
                            }
                        }
                    }
                }

                // Reverse the result lists for descending order
                if (sortByDescending && !sortByAscending) {
                    // All six lists are reversed together so that index i still refers to the
                    // same file in every list. Reversal happens only when descending is true and
                    // ascending is false; any other combination keeps the sorter order.
                    Collections.reverse(filesName);
                    Collections.reverse(filesSize);
                    Collections.reverse(filesSizeText);
                    Collections.reverse(dateFormatText);
                    Collections.reverse(filesPath);
                    Collections.reverse(mimeTypes);
                }

                // The listener's first list receives file names, not full paths; the full paths
                // are in the fifth list. The logged count is of collected files, before the second
                // filter runs.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "onGetAllFiles : " + files.size());
                        listener.onGetAllFiles(filesName, filesSize, filesSizeText, dateFormatText, filesPath, mimeTypes);
                        executor.shutdown();
                    }
                });
            }
        });
    }

    /**
     * Subdirectories are descended into only when recursive is set. Entries with a null name are
     * skipped, and URIs are appended in listing order, a folder's after its contents.
     */
    private void findDocumentFileInDirectory(DocumentFile directory, ArrayList<String> filePaths) {
        if (directory != null) {
            DocumentFile[] children = directory.listFiles();
            for (DocumentFile file : children) {
                // The null check comes first because document names can be null. A hidden folder
                // skipped here is also not descended into.
                if (!includeHidden && file.getName() != null && file.getName().startsWith(".")) {
                    continue;
                }
                // Recursion happens before the entry's own filter, so a folder that fails the
                // extension test is still searched. With extensions ['jpg'], a folder 'Photos' is
                // compared whole as 'Photos' and left out, while 'Photos/a.jpg' inside it is
                // collected.
                if (file.isDirectory()) {
                    if (recursive) {
                        findDocumentFileInDirectory(file, filePaths);
                    }
                }
                if (!file.isDirectory() || includeFolders) {
                    if (file.getName() != null) {
                        if (extensions != null) {
                            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                            if (!extensions.isEmpty()) {
                                if (!extensions.contains(extension)) {
                                    continue;
                                }
                            }
                            // The URI string is parsed again by fromSingleUri in the result stage.
                            filePaths.add(file.getUri().toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Performs the same walk as findDocumentFileInDirectory, but over java.io.File, collecting
     * absolute paths. The hidden test needs no null check because File names are never null.
     */
    private void findFilesInDirectory(File directory, ArrayList<String> filePaths) {
        File[] files = directory.listFiles();
        // listFiles returns null when the directory cannot be read or is not a directory, and in
        // that case nothing is added.
        if (files != null) {
            for (File file : files) {
                if (!includeHidden && file.getName().startsWith(".")) {
                    continue;
                }
                if (file.isDirectory()) {
                    if (recursive) {
                        findFilesInDirectory(file, filePaths);
                    }
                }
                if (!file.isDirectory() || includeFolders) {
                    if (extensions != null) {
                        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                        if (!extensions.isEmpty()) {
                            if (!extensions.contains(extension)) {
                                continue;
                            }
                        }
                        // These absolute paths are turned back into File objects for sorting and
                        // for the details.
                        filePaths.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }

}

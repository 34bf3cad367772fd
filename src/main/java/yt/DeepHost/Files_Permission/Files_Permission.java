/*
 * Exposes device storage to App Inventor blocks as a non-visible component. It covers runtime
 * read/write permission requests, Storage Access Framework folder grants on Android 10 (Q) and
 * later, and file operations (copy, move, make folder, rename, delete, size, date, listing). Each
 * operation uses java.io.File below Q and DocumentFile or DocumentsContract content URIs from Q
 * on. AccessPermission stores each folder grant in TinyDB under "permission", as a JSON array of
 * one-key objects mapping a root-relative path to a tree URI. checkAccessPermission, getTree and
 * getTreeUri read that array to turn plain paths into URIs, and asynchronous results come back as
 * events through EventDispatcher.
 */
package yt.DeepHost.Files_Permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import app.deephost.licence.main.Registered;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.ActivityResultListener;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.util.BulkPermissionRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yt.DeepHost.Files_Permission.libs.FilePathHelper;
import yt.DeepHost.Files_Permission.libs.FileTransfer;
import yt.DeepHost.Files_Permission.libs.GetAllFilesTask;
import yt.DeepHost.Files_Permission.libs.RegisteredAlert;
import yt.DeepHost.Files_Permission.libs.SortBy;
import yt.DeepHost.Files_Permission.libs.TinyDB;

@DesignerComponent(
        version = 1,
        category = ComponentCategory.EXTENSION,
        description = "<p>Paid Extension <br><br> Required : Registered Component for this Extension : <a href = \"https://downloads.example/registered-component\" target = \"_blank\">Download Link</a><br><br>  <a href = \"https://channel.example/\" target = \"_blank\">Youtube Channel Link</a> </a></p>",
        nonVisible = true,
        iconName = "aiwebres/icon.png")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET,android.permission.ACCESS_NETWORK_STATE,android.permission.READ_EXTERNAL_STORAGE,android.permission.WRITE_EXTERNAL_STORAGE")
public final class Files_Permission extends AndroidNonvisibleComponent implements Component {
    /**
     * Log tag for this class; PermissionGrantedRunnable repeats the same literal instead of
     * reading it.
     */
    private final String TAG = "Files_Permission-Tag";
    public final ComponentContainer container;
    /**
     * Both context and activity hold the same $context() Activity; the constructor passes both to
     * the registration call.
     */
    public final Activity context;
    public final Activity activity;
    /**
     * True inside the companion (ReplForm). In that case requestPermissions does nothing, and the
     * flag is handed to the registration call.
     */
    public boolean isReplForm = false;

    /**
     * Probes the classpath by name. NoClassDefFoundError is caught along with
     * ClassNotFoundException, so a class that is missing or fails to link yields false instead of
     * crashing the constructor.
     */
    public static boolean isRegistered() {
        try {
            Class.forName("app.deephost.licence.main.Registered");
            return true;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return false;
        }
    }

    public final FilePathHelper filePathHelper;
    public final TinyDB tinyDb;

    public final String componentName = "files-permission";
    /**
     * Read only when the delayed runnable in the constructor fires, so a value set through the
     * RegisteredEmail designer property after construction is still the one passed on.
     */
    public String registeredEmail = "";

    public Files_Permission(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        context = container.$context();
        activity = container.$context();
        if (container.$form() instanceof ReplForm) {
            isReplForm = true;
        }

        // A Handler built without a Looper posts to the constructing thread's looper; the
        // registration check or alert runs one second after construction.
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                if (isRegistered()) {
                    new Registered(1, componentName, context, activity, isReplForm).setEmailId(registeredEmail);
                } else {
                    new RegisteredAlert(activity);
                }
            }
        }, 1000);

        filePathHelper = new FilePathHelper(context);
        tinyDb = new TinyDB(context, "FilePermission");
        filePathHelper.clearCache();
        // Restores the value persisted by the AccessPath setter. The field's "" initializer runs
        // before the constructor body, so this assignment is not overwritten even though the field
        // is declared further down.
        accessPath = tinyDb.getString("accessPath", "");
    }

    // Permission modules start
    public final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True only when both READ and WRITE are granted. When they are, it also creates the directory
     * at path as a side effect.
     */
    @SimpleFunction()
    public boolean checkStoragePermission(final String path) {
        int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean PermissionAccess = readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;

        if (PermissionAccess) {
            File file = new File(path);
            if (!file.exists()) {
                // mkdir creates only the last path segment, so this logs false when the parent
                // does not exist; the result does not affect the return value.
                boolean ok = file.mkdir();
                Log.i(TAG, "create dive : " + ok);
            }
        }


        return PermissionAccess;
    }

    @SimpleFunction()
    public void requestPermissions(String path) {
        // In the companion no request is made, so OnPermissionsGranted never fires there.
        if (!isReplForm) {
            Request_Permissions(path);
        }
    }

    @SimpleEvent
    public void OnPermissionsGranted() {
        EventDispatcher.dispatchEvent(this, "OnPermissionsGranted");
    }


    public void Request_Permissions(final String path) {
        // Only onGranted is overridden, so a denial raises no event from this component. On grant,
        // PermissionGrantedRunnable runs 500 ms later to create the folder and raise
        // OnPermissionsGranted.
        this.container.$form().askPermission(new BulkPermissionRequest(this, this.permissions) {
            public void onGranted() {
                new android.os.Handler().postDelayed(new PermissionGrantedRunnable(Files_Permission.this, path), 500);
            }
        });
    }


    @SimpleProperty(description = "Note : Make sure that you are using this same email address for making apps.")
    @DesignerProperty(editorType = DesignerProperty.PROPERTY_TYPE_STRING, defaultValue = "")
    public void RegisteredEmail(String email) {
        registeredEmail = email;
    }
    // Permission modules end


    @SimpleFunction(description = "Check access permission is for latest android sdk")
    public boolean checkAccessPermission(String path) {
        boolean hasPermission = false;
        String externalRoot = Environment.getExternalStorageDirectory().toString();
        String pathToCheck = path.replace(externalRoot, ""); // Normalize the path

        try {
            JSONArray permissionArray = new JSONArray(tinyDb.getString("permission", new JSONArray().toString()));
            if (permissionArray.length() > 0) {
                String treeUri = "";

                // Find the correct URI for the given path
                for (int i = 0; i < permissionArray.length(); i++) {
                    JSONObject jsonObject = permissionArray.getJSONObject(i);
                    if (jsonObject.has(pathToCheck)) {
                        treeUri = jsonObject.getString(pathToCheck);
                    }
                }

                if (!treeUri.isEmpty()) {
                    Uri uri = Uri.parse(treeUri);
                    DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
                    hasPermission = documentFile != null && documentFile.canRead() && documentFile.canWrite();
                }

            }
            return hasPermission;

        } catch (JSONException e) {
            // A malformed stored array surfaces as an unchecked RuntimeException to the caller.
            throw new RuntimeException(e);
        }
    }

    /**
     * Always tries to create the folder first. Below Q that is all it does, and OnAccessPermission
     * never fires. From Q on it opens the system folder picker at path and records the granted
     * tree.
     */
    @SimpleFunction(description = "This permission required in latest android sdk")
    public void AccessPermission(final String path1) {
        final String externalRoot = Environment.getExternalStorageDirectory().toString();

        // Ensure the directory exists
        File file = new File(path1);
        if (!file.exists()) {
            boolean created = file.mkdir();
            Log.i(TAG, "create dive : " + created);
        }

        // Check OS version and request permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            StorageVolume primaryVolume = storageManager.getPrimaryStorageVolume();
            Intent intent = primaryVolume.createOpenDocumentTreeIntent();

            // Set initial URI based on the provided path
            String initialUri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI).toString()
                    .replace("/root/", "/document/");
            initialUri += "%3A" + path1
                    .replace(externalRoot, "")
                    .replace("/", "%2F");

            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(initialUri));

            // Register result listener
            int requestCode = container.$form().registerForActivityResult(new ActivityResultListener() {
                @Override
                public void resultReturned(int requestCode, int resultCode, Intent data) {
                    // Each call registers its own listener, so it is let go once its one result is in.
                    container.$form().unregisterForActivityResult(this);
                    // resultCode is not checked. A null Intent, as the picker returns on cancel,
                    // stores nothing and raises no event.
                    if (data != null) {
                        Uri treeUri = data.getData();
                        // Take persistable URI permission
                        context.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // Store the granted tree URI for this path
                        JSONArray permissionArray = null;
                        try {
                            // A new object is appended only when no stored object has path1
                            // exactly as passed as its key. The key written is path1 with the
                            // external root removed.
                            permissionArray = new JSONArray(tinyDb.getString("permission", new JSONArray().toString()));
                            boolean exist = false;
                            if (permissionArray.length() > 0) {
                                for (int i = 0; i < permissionArray.length(); i++) {
                                    JSONObject item = permissionArray.getJSONObject(i);
                                    if (item.has(path1)) {
                                        exist = true;
                                    }
                                }
                            }

                            if (!exist) {
                                JSONObject obj = new JSONObject();
                                String path = path1.replace(externalRoot, "");
                                // treeUri is a Uri object; when the array is serialized by
                                // toString, it is written out as its string form.
                                obj.put(path, treeUri);
                                permissionArray.put(obj);
                                tinyDb.putString("permission", permissionArray.toString());
                            }

                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }

                        // Notify the user after a short delay
                        new android.os.Handler().postDelayed(new Runnable() {
                            public void run() {
                                OnAccessPermission(path1);
                            }
                        }, 1000);
                    }
                }
            });

            // Start the activity for result
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @SimpleEvent()
    public void OnAccessPermission(String path1) {
        EventDispatcher.dispatchEvent(this, "OnAccessPermission", path1);
    }

    /**
     * Lets blocks choose between the runtime-permission calls and the AccessPermission flow, which
     * only acts on SDK 29 (Q) and above.
     */
    @SimpleFunction()
    public int Version_Code() {
        return android.os.Build.VERSION.SDK_INT;
    }


    @SimpleFunction()
    public void MoveFile(String sourcePath, String destinationPath) {
        Log.i(TAG, "Start Move");
        FileTransfer fileTransfer = new FileTransfer(context);
        fileTransfer.executeMoveAsync(sourcePath, destinationPath, new FileTransfer.OnMoveComplete() {
            @Override
            public void onMoveComplete() {
                Log.i(TAG, "onMoveComplete :");
                OnMoveComplete();
            }
        });
    }

    @SimpleEvent()
    public void OnMoveComplete() {
        EventDispatcher.dispatchEvent(this, "OnMoveComplete");
    }

    @SimpleFunction()
    public void CopyFile(String sourcePath, String destinationPath) {
        Log.i(TAG, "Start Copy");
        FileTransfer fileTransfer = new FileTransfer(context);
        fileTransfer.executeCopyAsync(sourcePath, destinationPath, new FileTransfer.OnCopyComplete() {
            @Override
            public void onCopyComplete(String copiedPath) {
                Log.i(TAG, "onCopyComplete : " + copiedPath);
                OnCopyFile(copiedPath);
            }
        });
    }

    @SimpleEvent()
    public void OnCopyFile(String copiedPath) {
        EventDispatcher.dispatchEvent(this, "OnCopyFile", copiedPath);
    }

    @SimpleFunction()
    public void MakeFolder(String path, String folderName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String uri = "";
            if (!IsURIPath(path)) {
                // getTreeUri falls back to a built tree URI when no grant matches, so uri is not
                // empty here for any input.
                uri = getTreeUri(path);
            } else {
                uri = path;
            }

            if (!uri.isEmpty()) {
                try {
                    // Create the new folder
                    Uri parentUri = Uri.parse(uri);
                    // The directory MIME type makes the provider create a folder. Any exception,
                    // such as a missing grant, is printed and swallowed, and no event fires.
                    Uri resultUri = DocumentsContract.createDocument(context.getContentResolver(), parentUri, DocumentsContract.Document.MIME_TYPE_DIR, folderName);

                    if (resultUri != null) {
                        Log.i(TAG, "Make Folder : " + folderName);
                        OnMakeFolder(path + File.separator + folderName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            String folderPath = path + File.separator + folderName;
            File newFolder = new File(folderPath);
            // Create the directory if it doesn't exist
            if (!newFolder.exists()) {
                boolean created = newFolder.mkdir();
                if (created) {
                    Log.i(TAG, "Make Folder : " + folderName);
                    OnMakeFolder(path + File.separator + folderName);
                }
            }
        }
    }


    @SimpleEvent
    public void OnMakeFolder(String fileName) {
        EventDispatcher.dispatchEvent(this, "OnMakeFolder", fileName);
    }


    /**
     * The four SortBy_ values are the keys meant for GotFileLists' sortBy argument.
     */
    @SimpleProperty()
    public String SortBy_LastModified() {
        return SortBy.LastModified();
    }

    @SimpleProperty()
    public String SortBy_Name() {
        return SortBy.Name();
    }

    @SimpleProperty()
    public String SortBy_Size() {
        return SortBy.Size();
    }

    @SimpleProperty()
    public String SortBy_Type() {
        return SortBy.Type();
    }

    @SimpleProperty()
    public String StorageDirectory() {
        return Environment.getExternalStorageDirectory().toString();
    }

    @SimpleProperty()
    public String AccessPath() {
        return accessPath;
    }

    public String accessPath = "";

    @SimpleProperty()
    public void AccessPath(String value) {
        accessPath = value;
        // Persist the access path
        tinyDb.putString("accessPath", accessPath);
    }

    @SimpleFunction()
    public void FileRename(String fullPath, String newFileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String uri = "";
            if (!IsURIPath(fullPath)) {
                uri = getTreeUri(fullPath);
            } else {
                uri = fullPath;
            }

            DocumentFile currentFile = DocumentFile.fromSingleUri(context, Uri.parse(uri));
            // A null DocumentFile returns without any event. A missing file or a null name falls
            // through to OnRenameFile(false, "file is not exist").
            if (currentFile != null) {
                if (currentFile.exists()) {
                    String fileName = currentFile.getName();
                    if (fileName != null) {
                        try {
                            // A FileNotFoundException from the provider is rethrown unchecked, so
                            // no event fires in that case.
                            DocumentsContract.renameDocument(context.getContentResolver(), currentFile.getUri(), newFileName);
                            OnRenameFile(true, "file rename success");
                            return;
                        } catch (FileNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    }
                } else {
                    Log.i(TAG, "Status : file not exist");
                }
            } else {
                return;
            }
            OnRenameFile(false, "file is not exist");
        } else {
            File currentFile = new File(fullPath);
            if (currentFile.exists()) {
                // Below Q the new name is placed in the same parent directory, so newFileName
                // should be a bare name, not a path.
                String newPath = currentFile.getParent() + File.separator + newFileName;
                Log.i(TAG, "Path : " + newPath);
                if (currentFile.renameTo(new File(newPath))) {
                    OnRenameFile(true, "file rename success");
                } else {
                    OnRenameFile(false, "file rename failed");
                }
            } else {
                OnRenameFile(false, "file is not exist");
            }
        }
    }

    @SimpleEvent
    public void OnRenameFile(boolean success, String message) {
        EventDispatcher.dispatchEvent(this, "OnRenameFile", success, message);
    }

    @SimpleFunction()
    public void Delete(String fullPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String uri = "";
            if (!IsURIPath(fullPath)) {
                uri = getTreeUri(fullPath);
            } else {
                uri = fullPath;
            }

            DocumentFile currentFile = DocumentFile.fromSingleUri(context, Uri.parse(uri));
            if (currentFile != null && currentFile.exists()) {
                if (currentFile.delete()) {
                    Log.i(TAG, "File Deleted");
                }
            }
        } else {
            File currentFile = new File(fullPath);
            if (currentFile.exists()) {
                if (currentFile.delete()) {
                    Log.i(TAG, "File Deleted");
                }
            }
        }
    }

    @SimpleFunction()
    public String FileSize(long fileLength) {
        if (fileLength < 1024) { // less than 1 kB
            return SetNoPoint(fileLength) + "b";
        } else if (fileLength < 1048576) { // from 1 kB to 1 MB
            // Locale.ENGLISH keeps "." as the decimal mark; under a comma locale, SetNoPoint would
            // not find ".00".
            return SetNoPoint(String.format(Locale.ENGLISH, "%.2f", (fileLength / 1024.0))) + "kB";
        } else if (fileLength < 1073741824) { // from 1 MB to 1 GB
            return SetNoPoint(String.format(Locale.ENGLISH, "%.2f", (fileLength / 1048576.0))) + "MB";
        } else { // more than 1 GB
            return SetNoPoint(String.format(Locale.ENGLISH, "%.2f", (fileLength / 1073741824.0))) + "GB";
        }
    }

    /**
     * Removes every ".00" substring. With "%.2f" output, that can only be the trailing decimals.
     */
    private String SetNoPoint(Object Num) {
        return String.valueOf(Num).replace(".00", "");
    }

    @SimpleFunction()
    public String GetFileName(String fullPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String uri = "";
            if (!IsURIPath(fullPath)) {
                uri = getTreeUri(fullPath);
            } else {
                uri = fullPath;
            }

            DocumentFile currentFile = DocumentFile.fromSingleUri(context, Uri.parse(uri));
            if (currentFile != null) {
                if (currentFile.exists()) {
                    String fileName = currentFile.getName();
                    return fileName == null ? "" : fileName;
                }
            }
            return "";
        } else {
            File currentFile = new File(fullPath);
            return currentFile.exists() ? currentFile.getName() : "";
        }
    }

    @SimpleFunction()
    public long GetFileLength(String fullPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String uri = "";
            if (!IsURIPath(fullPath)) {
                uri = getTreeUri(fullPath);
            } else {
                uri = fullPath;
            }

            DocumentFile currentFile = DocumentFile.fromSingleUri(context, Uri.parse(uri));
            if (currentFile != null) {
                if (currentFile.exists()) {
                    String fileName = currentFile.getName();
                    return fileName == null ? 0 : currentFile.length();
                }
            }
            return 0;
        } else {
            File currentFile = new File(fullPath);
            return currentFile.exists() ? currentFile.length() : 0;
        }


    }


    @SimpleFunction()
    public String GetFileDate(String fullPath, String dateFormat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String uri = "";
            if (!IsURIPath(fullPath)) {
                uri = getTreeUri(fullPath);
            } else {
                uri = fullPath;
            }

            DocumentFile currentFile = DocumentFile.fromSingleUri(context, Uri.parse(uri));
            if (currentFile != null) {
                if (currentFile.exists()) {
                    String fileName = currentFile.getName();
                    if (fileName == null) return "";

                    long lastModified = currentFile.lastModified();
                    String format = dateFormat.isEmpty() ? "MMM dd | hh:mm a" : dateFormat;
                    Date date = new Date(lastModified);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
                    return simpleDateFormat.format(date);
                } else {
                    // From Q on, a missing file returns "0", while below Q it returns "". A null
                    // DocumentFile also returns "".
                    return "0";
                }
            }
            return "";
        } else {
            File currentFile = new File(fullPath);
            if (currentFile.exists()) {
                long lastModified = currentFile.lastModified();
                String format = dateFormat.isEmpty() ? "MMM dd | hh:mm a" : dateFormat;
                Date date = new Date(lastModified);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
                return simpleDateFormat.format(date);
            }
            return "";
        }
    }


    @SimpleEvent
    public void onGetAllFiles(List<String> fileNames, List<Long> fileLengths, List<String> fileDates, List<String> filePaths, List<String> mimetypes) {
        EventDispatcher.dispatchEvent(this, "onGetAllFiles", fileNames, fileLengths, fileDates, filePaths, mimetypes);
    }


    /**
     * @param path              directory path or content URI to list
     * @param extensionList     file extensions to include
     * @param sortBy            sort key
     * @param SortingOrder      sorting order
     * @param includeSubfolders whether to search subfolders
     * @param IncludeHidden     whether to include hidden files
     * @param includeFolders    whether to include folders
     */
    @SimpleFunction(description = "")
    public void GotFileLists(String path, final List<String> extensionList, String sortBy, String SortingOrder, boolean includeSubfolders, boolean IncludeHidden, boolean includeFolders) {
        GetAllFilesTask task = new GetAllFilesTask(context, new GetAllFilesTask.OnGetAllFilesListener() {
            @Override
            public void onGetAllFiles(ArrayList<String> names, ArrayList<Long> fileLengths, ArrayList<String> fileSizes, ArrayList<String> fileDates, ArrayList<String> paths, ArrayList<String> mimetypes) {
                // The listener receives six lists, but only five are forwarded; fileSizes is left
                // out.
                Files_Permission.this.onGetAllFiles(names, fileLengths, fileDates, paths, mimetypes);
            }
        });

        String uri = "";
        // On Q and above, path must map to a stored permission key through getTree, and the task
        // gets the folder's own document URI within that tree. With no match uri stays "" and
        // neither the task nor the event runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = getTree(path).isEmpty() ? "" : getTreeUri(path);
        } else {

            uri = path;
        }

        if (!uri.isEmpty()) {
            List<String> list = new ArrayList<>();
            // An empty extensionList is replaced with a fresh empty list before being handed to
            // the task.
            if (extensionList.size() > 0) {
                list = extensionList;
            }
            // The order is passed as two flags compared without regard to case. A value that is
            // neither "Ascending" nor "Descending" passes false for both.
            task.executeAsync(uri, list, "", sortBy, SortingOrder.equalsIgnoreCase("Ascending"), SortingOrder.equalsIgnoreCase("Descending"), includeSubfolders, IncludeHidden, includeFolders);
        }
    }

    @SimpleFunction(description = "check filepath start with content://")
    public boolean IsURIPath(String uri) {
        return uri.startsWith("content://");
    }


    @SimpleFunction(description = "")
    public String GetFilePathFromURI(String uri) {
        // Delegates to FilePathHelper, whose cache the constructor clears on startup.
        return filePathHelper.getFilePathFromURI(Uri.parse(uri));
    }


    @SimpleFunction
    public boolean CheckFile(String path) {
        boolean status = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String uri = "";
            if (!IsURIPath(path)) {
                uri = getTreeUri(path);
            } else {
                uri = path;
            }

            DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(uri));
            if (documentFile != null) {
                status = documentFile.exists();
            }
        } else {
            File file = new File(path);
            status = file.exists();
        }
        return status;
    }

    @SimpleFunction
    public String getTreeUri(String path) {
        String externalRoot = Environment.getExternalStorageDirectory().toString();
        // replace removes every occurrence of the root string, not only a leading one.
        String findPath = path.replace(externalRoot, "");
        String treeUri = getTree(findPath);

        if (!treeUri.isEmpty()) {
            // replaceFirst drops the leading slash, so that the document id reads
            // "primary:Download/..." once decoded.
            String convertPath = findPath.replaceFirst("/", "").replace("/", "%2F");
            treeUri = treeUri + "/document/primary%3A" + convertPath;
        } else {
            treeUri = "content://com.android.externalstorage.documents/tree/primary%3A" + findPath;
        }
        return treeUri;
    }



    /**
     * Accepts a relative or a full path: stored keys are relative, and a relative key is also a
     * substring of the matching full path, which GotFileLists relies on. Every object is scanned
     * and a later match overwrites an earlier one, so the last matching entry wins. Containment is
     * plain substring matching, so the key "/Download" also matches "/Downloads/x". Returns ""
     * when nothing matches.
     */
    public String getTree(String fullPath) {
        Log.e(TAG, "getTree : " + fullPath);
        String treeUri = "";
        try {
            JSONArray permissionArray = new JSONArray(tinyDb.getString("permission", new JSONArray().toString()));
            if (permissionArray.length() > 0) {
                // Find the correct URI for the given path
                for (int i = 0; i < permissionArray.length(); i++) {
                    JSONObject jsonObject = permissionArray.getJSONObject(i);
                    if (jsonObject.has(fullPath)) {
                        treeUri = jsonObject.getString(fullPath);
                        Log.e(TAG, "treeUri 1 : " + treeUri);
                    } else {
                        // Otherwise use a stored key contained in the path
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (fullPath.contains(key)) {
                                Log.e(TAG, "Key : " + key);
                                treeUri = jsonObject.getString(key);
                                Log.e(TAG, "treeUri 2 : " + treeUri);
                            }
                        }
                    }
                }

            }
        } catch (JSONException e) {
            // A malformed stored array is rethrown unchecked instead of being treated as "no
            // grant".
            throw new RuntimeException(e);
        }
        return treeUri;
    }
}

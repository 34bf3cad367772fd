/*
 * Each key is a fixed string from a static method. The sorters compare keys with equals, so
 * spelling and case must match exactly.
 */
package yt.DeepHost.Files_Permission.libs;

/**
 * The sort keys of GotFileLists, read by DocumentFileSorter and FileSorter.
 */
public class SortBy {

    public static String LastModified() {
        return "LastModified";
    }

    public static String Name() {
        return "Name";
    }

    public static String Size() {
        return "Size";
    }

    public static String Type() {
        return "Type";
    }
}

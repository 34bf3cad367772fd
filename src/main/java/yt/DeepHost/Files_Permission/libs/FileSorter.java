/*
 * Compares java.io.File entries to sort a listing, choosing the comparison from the key string
 * given at construction and matched case-sensitively against SortBy on each call.
 */
package yt.DeepHost.Files_Permission.libs;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files ascending by a SortBy key: name ignoring case, size, last-modified time or type (the
 * extension, ignoring case). Any other key keeps the listing order.
 */
public class FileSorter implements Comparator<File> {
    private final String sortBy;

    public FileSorter(String sortBy) {
        this.sortBy = sortBy;
    }

    @Override
    public int compare(File first, File second) {
        if (sortBy.equals(SortBy.Size())) {
            return Long.compare(first.length(), second.length());
        } else if (sortBy.equals(SortBy.LastModified())) {
            return Long.compare(first.lastModified(), second.lastModified());
        } else if (sortBy.equals(SortBy.Type())) {
            return extension(first).compareToIgnoreCase(extension(second));
        } else if (sortBy.equals(SortBy.Name())) {
            return first.getName().compareToIgnoreCase(second.getName());
        }
        return 0;
    }

    private static String extension(File file) {
        // lastIndexOf gives -1 when the name has no dot, so the whole name counts as the
        // extension: a.png gives png, README gives README.
        return file.getName().substring(file.getName().lastIndexOf(".") + 1);
    }
}

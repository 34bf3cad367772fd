/*
 * Compares DocumentFile entries to sort a folder listing. The key string fixed at construction
 * picks one of four comparisons, and it is checked against the SortBy constants on every call.
 */
package yt.DeepHost.Files_Permission.libs;

import androidx.documentfile.provider.DocumentFile;

import java.util.Comparator;

/**
 * Orders documents ascending by a SortBy key: name ignoring case, size, last-modified time or MIME
 * type. Any other key keeps the listing order.
 */
public class DocumentFileSorter implements Comparator<DocumentFile> {
    private final String sortBy;

    public DocumentFileSorter(String sortBy) {
        this.sortBy = sortBy;
    }

    @Override
    public int compare(DocumentFile first, DocumentFile second) {
        // Keys match with equals, so case counts: "size" matches nothing, every pair compares
        // equal, and a stable sort leaves the order as listed.
        if (sortBy.equals(SortBy.Size())) {
            return Long.compare(first.length(), second.length());
        } else if (sortBy.equals(SortBy.LastModified())) {
            return Long.compare(first.lastModified(), second.lastModified());
        } else if (sortBy.equals(SortBy.Type())) {
            // getType can be null; String.valueOf then yields the text "null", so such entries
            // sort among the types as that word instead of throwing.
            return String.valueOf(first.getType()).compareTo(String.valueOf(second.getType()));
        } else if (sortBy.equals(SortBy.Name())) {
            return String.valueOf(first.getName()).compareToIgnoreCase(String.valueOf(second.getName()));
        }
        return 0;
    }
}

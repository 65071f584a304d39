/*
 * Filters a folder listing for a picker, accepting folders so that navigation works and matching
 * files by extension.
 */
package com.bralaren;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts folders, so that they can be entered, and files whose name ends with the extension,
 * ignoring case.
 */
public class VcfFileFilter implements FileFilter {
    private String extension;
    
    public VcfFileFilter(String extension) {
        // Lowercased once with Locale.ROOT, as the names are below, so a locale with special
        // casing rules cannot stop ".VCF" from matching.
        this.extension = extension.toLowerCase(Locale.ROOT);
    }
    
    @Override
    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase(Locale.ROOT).endsWith(extension);
    }
}

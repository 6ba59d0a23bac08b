/*
 * Accepts a file only when LocalLogManager$getAllLogFiles$2.isLogCsv returns true for it.
 */
package com.belsaren.android.footprint.Manager;

import java.io.File;
import java.io.FileFilter;

public final class LogFileFilter implements FileFilter {
    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        return LocalLogManager$getAllLogFiles$2.isLogCsv(file);
    }
}

/*
 * Accepts only file names ending in .font, whatever the directory.
 */
package danger.system;

import java.io.File;
import java.io.FilenameFilter;

class FontFileFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
        return (name.endsWith(".font"));
    }

    public FontFileFilter() {}
}

/*
 * Holds a directory path and an optional pattern string. Building the object resolves the
 * {$user.dir} placeholder and creates the directory. makePath and getPath(filename) join that
 * directory with a file name using the platform separator.
 */
package ch.std.config;

import java.io.File;
import java.io.Serializable;

public class ConfigPath implements Serializable {

    private static final long serialVersionUID = -5604834212252864006L;

    private String path;
    private String patterns;

    public ConfigPath() {
        this(null, null);
    }

    public ConfigPath(final String path) {
        this(path, null);
    }

    public ConfigPath(final String path, final String patterns) {
        this.path = path;
        this.patterns = patterns;
        // Every constructor runs this, so a non-null path is resolved and its directory exists
        // before use; setPath skips it.
        mapPathVariables();
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Unlike makePath, a null path gives "null" plus separator plus name, and a trailing separator
     * is doubled.
     */
    public String getPath(final String filename) {
        return this.path + File.separator + filename;
    }

    public String[] getPatterns() {
        if (patterns == null) {
            return null;
        }
        // split takes a regular expression, so only the sequence ",;" separates: "a,;b" gives a
        // and b, while "a,b" stays one element.
        return patterns.split(",;");
    }

    public String makePath(final String filename) {
        if (path == null) {
            return filename;
        }
        if (path.endsWith(File.separator)) {
            return path + filename;
        }
        return path + File.separator + filename;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    private void mapPathVariables() {
        if (path == null) {
            return;
        }
        if (path.indexOf("{$user.dir}") >= 0) {
            String value = System.getProperty("user.dir");
            path = path.replace("{$user.dir}", value);
            // Both slash kinds become the platform separator, but only when the placeholder was
            // present.
            path = path.replace('/', File.separatorChar);
            path = path.replace('\\', File.separatorChar);
        }
        File f = new File(path);
        if (f.exists()) {
            return;
        }
        // The mkdirs result is ignored, so a directory that cannot be created is not reported.
        f.mkdirs();
    }

    @Override
    public String toString() {
        return "ConfigPath [path=" + this.path + "]";
    }

}

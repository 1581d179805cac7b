package files;

/**
 * File-name parts of a path or link.
 */
public class FileNames {

    /** The name after the last '/' or '\', e.g. "notes.pdf" for "docs/notes.pdf". */
    public static String getFileName(String path) {
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /** The text after the last '.' of the file name, or "" when it has none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}

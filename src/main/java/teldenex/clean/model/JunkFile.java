/*
 * Holds a found file's name and path; only the path is read back, by CleanHandler when deleting.
 */
package teldenex.clean.model;

public final class JunkFile {
    private String name;
    private String path;

    public final String getPath() {
        return path;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPath(String path) {
        this.path = path;
    }
}

package log.appender;

import java.io.File;
import java.util.Comparator;

/**
 * Orders log files oldest first (by last modification), so the cleanup deletes the oldest.
 */
class FileComparator implements Comparator<File> {
    final FileAppender.CleanupThread owner;

    FileComparator(FileAppender.CleanupThread owner) {
        this.owner = owner;
    }

    @Override
    public int compare(File f1, File f2) {
        return Long.compare(f1.lastModified(), f2.lastModified());
    }
}

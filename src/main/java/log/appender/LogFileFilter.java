/*
 * Selects files for cleanup by name alone: any name containing ".log" passes, for example
 * "app.log.backup", whatever the directory.
 */
package log.appender;

import java.io.File;
import java.io.FilenameFilter;

/**
 * @cs 文件过滤器
 */
class LogFileFilter implements FilenameFilter
{
    final FileAppender appender;

    LogFileFilter(FileAppender appender)
    {
        this.appender = appender;
    }

    @Override
    public boolean accept(File dir, String filename)
    {
        return filename.contains(".log");
    }
}

/*
 * Plain holder of three strings; DownloadTask opens url and writes to new File(dirPath, fileName).
 * No field is validated or defaulted, so unset fields stay null.
 */
package com.wbtech.ums.update;

/**
 * What to download (url) and where to put it (dirPath/fileName).
 */
public class DownloadInfo {
    private String url;
    private String dirPath;
    private String fileName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}

// Stand-in for com.downloader.PRDownloader (not served); downloads with OkHttp.
package com.downloader;

public class PRDownloader {
    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }
}

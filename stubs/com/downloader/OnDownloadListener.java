// Stand-in for com.downloader.OnDownloadListener (PRDownloader, not served).
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
